package com.belnotor.data.mediaservice

import com.belnotor.domain.model.player.PlaybackAction
import kotlinx.coroutines.CoroutineScope

internal class PauseActionRunner(
    private val handler: MediaServiceHandler,
) {
    /**
     * Sends PlayPause, the same action that PlayActionRunner sends.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.handleAction(PlaybackAction.PlayPause)
    }
}
