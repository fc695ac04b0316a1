package com.belnotor.data.mediaservice

import com.belnotor.domain.model.player.PlaybackAction
import kotlinx.coroutines.CoroutineScope

internal class StopActionRunner(
    private val handler: MediaServiceHandler,
) {
    /**
     * Forwards Stop to the handler, one action per call.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.handleAction(PlaybackAction.Stop)
    }
}
