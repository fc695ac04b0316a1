/*
 * Turns a pause request into one suspending dispatch on the media service, returning when that
 * call returns.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction

internal class DispatchPauseAction(
    private val service: MediaService,
) {
    /**
     * Sends Pause; DispatchActionThree and DispatchActionEight dispatch the same action.
     */
    suspend fun runSuspend() {
        service.dispatch(PlayerAction.Pause)
    }
}
