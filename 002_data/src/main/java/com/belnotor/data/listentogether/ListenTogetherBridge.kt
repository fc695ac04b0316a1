package com.belnotor.data.listentogether

import com.belnotor.common.logging.AppLogger
import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerEvent
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import kotlin.math.abs
import kotlin.time.TimeSource
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.simpmusic.listentogether.ListenTogetherClient

internal class ListenTogetherBridge(
    private val mediaPlayerHandler: MediaPlayerHandler,
    private val roomState: RoomState,
    private val client: ListenTogetherClient,
) {
    // Set while commands received from the room are applied to the player
    private var applyingRemote: Boolean = false

    fun readinessChanges(source: Flow<PlaybackReadiness>): Flow<Boolean> = source.map { it.isReady }

    fun queueTrackIds(source: Flow<QueueSnapshot>): Flow<List<String>> = source.map { emptyList<String>() }

    fun memberCounts(source: Flow<ListenTogetherRoom>): Flow<Int> = source.map { it.members.size }

    // Polls every 50 ms until the player is ready or already playing
    suspend fun awaitPlayerStarted() =
        coroutineScope {
            while (!mediaPlayerHandler.player.isReady && !mediaPlayerHandler.player.isPlaying) {
                delay(50L)
            }
        }

    suspend fun publishHostSeeks(events: Flow<PlayerEvent>) {
        var lastPosition = 0L
        // Zero marks that no sample has been recorded yet.
        var lastPositionAt = 0L
        events.collect { event ->
            val update = event as? PlayerEvent.PositionChanged ?: return@collect
            val position = update.positionMs
            val now = startMark.elapsedNow().inWholeMilliseconds
            // Tracking advances on every sample, including remote applies and non-host periods, so
            // a later comparison never spans a jump the host did not make.
            val previousPosition = lastPosition
            val previousAt = lastPositionAt
            lastPosition = position
            lastPositionAt = now
            val room = roomState.state.value
            if (room.inRoom && room.isHost && !applyingRemote) {
                // First sample: nothing to compare against yet
                if (previousAt == 0L) return@collect
                // Where playback should be if nothing jumped since the last sample
                val expected = previousPosition + (if (mediaPlayerHandler.player.isPlaying) now - previousAt else 0L)
                // A gap under 2.5 s counts as normal drift. Example: 10000 ms sampled at t=1000
                // and still playing at t=2000 gives expected 11000; a reading of 15000 is 4000
                // off, so a seek is sent.
                if (abs(position - expected) < 2500L) return@collect
                AppLogger.log("ListenTogetherBridge", "Host publishing SEEK to $position (expected ~$expected)")
                client.sendPlaybackAction("seek", "", position, null)
            }
        }
    }

    companion object {
        /**
         * Shared monotonic origin; sample times are milliseconds since this mark, unaffected by
         * wall-clock changes.
         */
        private val startMark = TimeSource.Monotonic.markNow()
    }
}
