/*
 * Sends the Previous player action to the media service, suspending until the dispatch call
 * returns.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction
import kotlinx.coroutines.CoroutineScope

internal class PreviousActionRunner(
    private val handler: MediaService,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        handler.dispatch(PlayerAction.Previous)
    }
}
