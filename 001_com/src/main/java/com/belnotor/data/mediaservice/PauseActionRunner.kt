package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction
import kotlinx.coroutines.CoroutineScope

internal class PauseActionRunner(
    private val handler: MediaService,
) {
    /**
     * Sends PlayPause, the same action that PlayPauseActionRunner sends.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.dispatch(PlayerAction.PlayPause)
    }
}
