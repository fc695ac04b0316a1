package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction

internal class DispatchActionEight(
    private val service: MediaService,
) {
    /**
     * Sends Pause; DispatchPauseAction and DispatchActionThree dispatch the same action.
     */
    suspend fun runSuspend() {
        service.dispatch(PlayerAction.Pause)
    }
}
