package com.belnotor.data.mediaservice

import com.belnotor.domain.model.player.PlaybackAction
import kotlinx.coroutines.CoroutineScope

internal class PlayActionRunner(
    private val handler: MediaServiceHandler,
) {
    /**
     * Forwards PlayPause to the handler; any exception it throws reaches the caller.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.handleAction(PlaybackAction.PlayPause)
    }
}
