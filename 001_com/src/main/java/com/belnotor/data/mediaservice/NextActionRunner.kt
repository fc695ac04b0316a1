package com.belnotor.data.mediaservice

import com.belnotor.domain.model.player.PlaybackAction
import kotlinx.coroutines.CoroutineScope

internal class NextActionRunner(
    private val handler: MediaServiceHandler,
) {
    /**
     * Forwards Next to the handler inside the caller's coroutine.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.handleAction(PlaybackAction.Next)
    }
}
