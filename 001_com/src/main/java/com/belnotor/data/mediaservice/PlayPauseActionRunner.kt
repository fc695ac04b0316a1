/*
 * Toggles playback for MediaService.playPause by sending one PlayPause action through the
 * service's dispatch.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction
import kotlinx.coroutines.CoroutineScope

internal class PlayPauseActionRunner(
    private val handler: MediaService,
) {
    /**
     * Forwards PlayPause to the handler; any exception it throws reaches the caller.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        // Whether this plays or pauses is left to PlayerRepository.perform.
        handler.dispatch(PlayerAction.PlayPause)
    }
}
