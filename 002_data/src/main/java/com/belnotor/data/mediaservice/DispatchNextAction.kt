/*
 * Turns a skip to the next track into one suspending call on the media service's dispatch.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction

internal class DispatchNextAction(
    private val service: MediaService,
) {
    /**
     * Sends Next through the service's dispatcher; this class keeps no state.
     */
    suspend fun runSuspend() {
        service.dispatch(PlayerAction.Next)
    }
}
