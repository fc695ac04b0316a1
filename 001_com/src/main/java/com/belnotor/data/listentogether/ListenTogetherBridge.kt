/*
 * Links a shared listening room to the local player. Room and player flows are mapped to booleans,
 * counts and id lists. RemoteStateCollector applies the room's track, queue and play state to the
 * player. publishHostSeeks sends the host's own position jumps back to the room as seeks. The two
 * paths share isSyncing, which is true while room state is being applied, so position changes in
 * that window are not published back.
 */
package com.belnotor.data.listentogether

import com.belnotor.common.logging.AppLogger
import com.belnotor.domain.connection.model.ConnectionStatus
import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import com.belnotor.domain.data.model.listentogether.RoomTrack
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerEvent
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import kotlin.math.abs
import kotlin.time.TimeSource
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import org.simpmusic.listentogether.ListenTogetherClient

class ListenTogetherBridge(
    internal val mediaPlayerHandler: MediaPlayerHandler,
    private val positionCalculator: PositionCalculator,
    private val roomState: RoomStateHolder,
    private val client: ListenTogetherClient,
) {
    /**
     * Maps each upstream ConnectionStatus to its isConnected flag by wrapping the downstream
     * collector, so each status yields exactly one Boolean.
     */
    class ConnectionStatusFlow(
        private val upstream: Flow<ConnectionStatus>,
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(ConnectionStatusCollector(collector))
        }
    }

    class ConnectionStatusCollector(
        private val collector: FlowCollector<Boolean>,
    ) : FlowCollector<ConnectionStatus> {
        override suspend fun emit(value: ConnectionStatus) {
            collector.emit(value.isConnected)
        }
    }

    /**
     * Emits true only for a room state that is both in the room and hosted by this client; all
     * other states emit false.
     */
    class InRoomHostFlow(
        private val upstream: Flow<ListenTogetherRoom>,
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(InRoomHostCollector(collector))
        }
    }

    class InRoomHostCollector(
        private val collector: FlowCollector<Boolean>,
    ) : FlowCollector<ListenTogetherRoom> {
        override suspend fun emit(value: ListenTogetherRoom) {
            collector.emit(value.inRoom && value.isHost)
        }
    }

    class WaitingForTrackCollector(
        private val collector: FlowCollector<Pair<List<String>, String?>>,
    ) : FlowCollector<ListenTogetherRoom> {
        override suspend fun emit(value: ListenTogetherRoom) {
            collector.emit(Pair(value.waitingFor, value.currentTrack?.id))
        }
    }

    /**
     * Pairs the room's waitingFor list with the current track id, which is null when no track is
     * set.
     */
    class WaitingForTrackFlow(
        private val upstream: Flow<ListenTogetherRoom>,
    ) : Flow<Pair<List<String>, String?>> {
        override suspend fun collect(collector: FlowCollector<Pair<List<String>, String?>>) {
            upstream.collect(WaitingForTrackCollector(collector))
        }
    }

    /**
     * Together with lastQueue, remembers the last track and queue applied from the room, so a
     * repeated room state only resyncs playback instead of reloading the track.
     */
    private var lastTrackId: String? = null
    private var lastQueue: List<String> = emptyList()
    // Set while commands received from the room are applied to the player
    private var isSyncing = false
    /**
     * Play state last applied from the room, kept so a paused new track can inherit it.
     */
    private var isPlaying = false

    private suspend fun applyTrack(
        track: RoomTrack,
        positionMs: Long,
        playing: Boolean,
    ) {
        mediaPlayerHandler.loadTrack(track, positionMs, playing)
    }

    private suspend fun applyPlayback(
        playing: Boolean,
        positionMs: Long,
    ) {
        mediaPlayerHandler.syncPlayback(playing, positionMs)
    }

    inner class RemoteStateCollector : FlowCollector<Pair<RoomState, Boolean>> {
        override suspend fun emit(value: Pair<RoomState, Boolean>) {
            handleRemoteState(value)
        }

        /**
         * Does nothing when the paired flag is false, so callers decide when room state may be
         * applied.
         */
        private suspend fun handleRemoteState(value: Pair<RoomState, Boolean>) {
            val roomState = value.first
            val shouldApply = value.second
            if (!shouldApply) return
            val track = roomState.currentTrack
            val remotePlaying = roomState.isPlaying
            val remotePos = roomState.position
            val remoteQueue = roomState.trackIds
            AppLogger.debug(
                "ListenTogetherBridge",
                "Room says: track=${track?.id} playing=$remotePlaying pos=$remotePos queue=${remoteQueue.size}",
            )
            // Marks player changes as remote-driven while they are applied
            isSyncing = true
            try {
                val queueChanged = remoteQueue != lastQueue
                // A blank or null track never counts as changed. The same id with a different
                // queue does count, so the track reloads under the new queue.
                val trackChanged = track != null && track.id.isNotBlank() &&
                    (track.id != lastTrackId || queueChanged)
                // A new track that arrives paused keeps the local play state
                val effectivePlaying = if (trackChanged && !remotePlaying) isPlaying else remotePlaying
                isPlaying = effectivePlaying
                if (trackChanged && track != null) {
                    val isSameTrack = track.id == lastTrackId
                    lastTrackId = track.id
                    lastQueue = remoteQueue
                    // If only the queue changed (same id), the player keeps its current position.
                    // A new track with a remote position of zero or less starts at 0. Otherwise
                    // positionCalculator adjusts the remote position for the effective play state.
                    val positionToSeek =
                        when {
                            isSameTrack -> mediaPlayerHandler.player.currentPosition
                            remotePos <= 0L -> 0L
                            else -> positionCalculator.calculate(remotePos, effectivePlaying)
                        }
                    applyTrack(track, positionToSeek, effectivePlaying)
                }
                // Runs on every applied state, even right after a track load, and passes the raw
                // remote position rather than the calculated one.
                applyPlayback(effectivePlaying, remotePos)
            } catch (e: Exception) {
                AppLogger.error("ListenTogetherBridge", "Failed to apply remote state: ${e.message}")
            } finally {
                isSyncing = false
            }
        }
    }

    /**
     * Reduces each readiness snapshot to its isReady flag.
     */
    fun readinessChanges(source: Flow<PlaybackReadiness>): Flow<Boolean> = source.map { it.isReady }

    fun queueTrackIds(source: Flow<QueueSnapshot>): Flow<List<String>> = source.map { it.trackIds }

    fun memberCounts(source: Flow<ListenTogetherRoom>): Flow<Int> = source.map { it.members.size }

    // Polls every 50 ms until the player is ready or already playing
    suspend fun awaitPlayerStarted() =
        coroutineScope {
            while (!mediaPlayerHandler.player.isReady && !mediaPlayerHandler.player.isPlaying) {
                delay(50L)
            }
        }

    /**
     * Every position sample is stored, even when this client is not the host, so the comparison
     * stays current. Example: the last sample was 10000 ms at t=1000, and playback is running at
     * t=2000, so expected is 11000. A reported 11500 is within tolerance and ignored, while 40000
     * is sent as a seek.
     */
    suspend fun publishHostSeeks(events: Flow<PlayerEvent>) {
        var lastPosition = 0L
        var lastPositionAt = 0L
        events.collect { event ->
            val update = event as? PlayerEvent.PositionChanged ?: return@collect
            val position = update.positionMs
            // Time is measured from the shared monotonic startMark, so wall-clock changes do not
            // affect the gap.
            val now = startMark.elapsedNow().inWholeMilliseconds
            val previousPosition = lastPosition
            val previousAt = lastPositionAt
            lastPosition = position
            lastPositionAt = now
            val room = roomState.state.value
            if (room.inRoom && room.isHost && !isSyncing) {
                // First sample: nothing to compare against yet
                if (previousAt == 0L) return@collect
                // Where playback should be if nothing jumped since the last sample
                val expected = previousPosition + (if (mediaPlayerHandler.player.isPlaying) now - previousAt else 0L)
                // Jumps under 2500 ms in either direction are treated as normal drift and not
                // published.
                if (abs(position - expected) < 2500L) return@collect
                AppLogger.debug("ListenTogetherBridge", "Host publishing SEEK to $position (expected ~$expected)")
                client.sendPlaybackAction("seek", "", position, null)
            }
        }
    }

    companion object {
        /**
         * Created once for the class and shared by all instances as the reference point for
         * elapsed time.
         */
        private val startMark = TimeSource.Monotonic.markNow()
    }
}
