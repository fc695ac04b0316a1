package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction

internal class DispatchActionThree(
    private val service: MediaService,
) {
    /**
     * Sends Pause; DispatchPauseAction and DispatchActionEight dispatch the same action.
     */
    suspend fun runSuspend() {
        service.dispatch(PlayerAction.Pause)
    }
}
