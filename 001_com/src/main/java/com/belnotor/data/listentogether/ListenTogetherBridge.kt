package com.belnotor.data.listentogether

import com.belnotor.common.logging.AppLogger
import com.belnotor.domain.connection.model.ConnectionStatus
import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import com.belnotor.domain.data.model.listentogether.RoomTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenTogetherBridge(
    private val playerHandler: PlayerHandler,
    private val positionCalculator: PositionCalculator,
) {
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
            // True only while in a room and acting as host.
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

    class WaitingForTrackFlow(
        private val upstream: Flow<ListenTogetherRoom>,
    ) : Flow<Pair<List<String>, String?>> {
        override suspend fun collect(collector: FlowCollector<Pair<List<String>, String?>>) {
            upstream.collect(WaitingForTrackCollector(collector))
        }
    }

    private var lastTrackId: String? = null
    private var lastQueue: List<RoomTrack> = emptyList()
    private var isSyncing = false
    private var isPlaying = false

    private suspend fun applyTrack(
        track: RoomTrack,
        positionMs: Long,
        playing: Boolean,
    ) {
        playerHandler.loadTrack(track, positionMs, playing)
    }

    private suspend fun applyPlayback(
        playing: Boolean,
        positionMs: Long,
    ) {
        playerHandler.syncPlayback(playing, positionMs)
    }

    inner class RemoteStateCollector : FlowCollector<Pair<RoomState, Boolean>> {
        override suspend fun emit(value: Pair<RoomState, Boolean>) {
            handleRemoteState(value)
        }

        private suspend fun handleRemoteState(value: Pair<RoomState, Boolean>) {
            val roomState = value.first
            val shouldApply = value.second
            // Skipped states leave lastTrackId, lastQueue and isPlaying untouched.
            if (!shouldApply) return
            val track = roomState.track
            val remotePlaying = roomState.isPlaying
            val remotePos = roomState.positionMs
            val remoteQueue = roomState.queue
            AppLogger.d(
                "ListenTogetherBridge",
                "Room says: track=${track?.id} playing=$remotePlaying pos=$remotePos queue=${remoteQueue.size}",
            )
            // Marks player changes as remote-driven while they are applied
            isSyncing = true
            try {
                val queueChanged = remoteQueue != lastQueue
                // A queue change counts as a track change even when the id is unchanged, so the
                // track is reloaded; a null or blank id never triggers a load.
                val trackChanged = track != null && track.id.isNotBlank() &&
                    (track.id != lastTrackId || queueChanged)
                // A new track that arrives paused keeps the local play state
                val effectivePlaying = if (trackChanged && !remotePlaying) isPlaying else remotePlaying
                isPlaying = effectivePlaying
                if (trackChanged && track != null) {
                    // Read before lastTrackId is overwritten, so it is true only when the queue
                    // alone changed, and then the local position is kept.
                    val isSameTrack = track.id == lastTrackId
                    lastTrackId = track.id
                    // Both are updated only here, so a queue change that arrives without a usable
                    // track stays "changed" for later states.
                    lastQueue = remoteQueue
                    val positionToSeek =
                        when {
                            isSameTrack -> playerHandler.player.currentPosition
                            // Zero or negative remote positions start from the beginning without
                            // going through the calculator.
                            remotePos <= 0L -> 0L
                            else -> positionCalculator.calculate(remotePos, effectivePlaying)
                        }
                    applyTrack(track, positionToSeek, effectivePlaying)
                }
                // Runs on every applied state, including right after a load, and uses the raw
                // remote position rather than the calculated one.
                applyPlayback(effectivePlaying, remotePos)
            } catch (e: Exception) {
                AppLogger.e("ListenTogetherBridge", "Failed to apply remote state: ${e.message}")
            } finally {
                // Cleared even on failure, so later local changes are not treated as
                // remote-driven.
                isSyncing = false
            }
        }
    }
}
