package com.belnotor.data.mediaservice

import com.belnotor.domain.model.player.PlaybackAction
import kotlinx.coroutines.CoroutineScope

internal class ForwardActionRunner(
    private val handler: MediaServiceHandler,
) {
    /**
     * Forwards the Forward action to the handler, one per call.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.handleAction(PlaybackAction.Forward)
    }
}
