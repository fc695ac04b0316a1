/*
 * Player contract for the media service: perform runs a PlayerAction, and readiness streams
 * whether playback is ready.
 */
package com.belnotor.domain.repository

import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import kotlinx.coroutines.flow.StateFlow

/** The app's player, handed to the media service. */
interface PlayerRepository {
    val readiness: StateFlow<PlaybackReadiness>

    suspend fun perform(action: PlayerAction)

    /**
     * Takes milliseconds, unlike the seconds of MediaService.seek.
     */
    fun seekTo(positionMs: Long)
}
