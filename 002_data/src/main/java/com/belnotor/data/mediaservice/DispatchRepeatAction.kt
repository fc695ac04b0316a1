/*
 * Turns a repeat request into one suspending call on the media service's dispatch, with no further
 * logic.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction

internal class DispatchRepeatAction(
    private val service: MediaService,
) {
    /**
     * Sends Repeat through the service's dispatcher; this class keeps no state.
     */
    suspend fun runSuspend() {
        service.dispatch(PlayerAction.Repeat)
    }
}
