package com.belnotor.data.mediaservice

import com.belnotor.domain.model.player.PlaybackAction
import kotlinx.coroutines.CoroutineScope

internal class PreviousActionRunner(
    private val handler: MediaServiceHandler,
) {
    /**
     * Forwards Previous to the handler; no state is kept between calls.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.handleAction(PlaybackAction.Previous)
    }
}
