/*
 * Drives ListenTogetherBridge with a fake player, a recording client and a mutable room flow.
 * Guest tests feed room snapshots through RoomStateFlow into the bridge's collector and compare
 * the recorded load and sync calls. Host tests feed timed position samples to publishHostSeeks and
 * compare what was sent. The rest checks the derived flows, the wait for playback to start and the
 * enable flag.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.connection.model.ConnectionStatus
import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import com.belnotor.domain.data.model.listentogether.RoomTrack
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerEvent
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.simpmusic.listentogether.ListenTogetherClient

class ListenTogetherBridgeTest {
    /**
     * Records every player call as text so a test can assert their exact order.
     */
    private class FakeHandler : MediaPlayerHandler, MediaPlayerHandler.Player {
        val calls = mutableListOf<String>()
        val flags = mutableListOf<Boolean>()
        /**
         * When set, loadTrack waits on it, which holds a remote apply in progress.
         */
        var loadGate: CompletableDeferred<Unit>? = null
        override val player = this
        /**
         * A fixed local position; it appears in a load whenever the bridge keeps the local
         * position.
         */
        override val currentPosition = 4200L
        override var isReady = false
        override var isPlaying = false
        override val state = MediaPlayerHandler.State { flags += it }

        override suspend fun loadTrack(track: RoomTrack, positionMs: Long, playing: Boolean) {
            calls += "load ${track.id} $positionMs $playing"
            loadGate?.await()
            // Fails after the call is recorded, so the log shows the load attempt but no sync.
            if (track.id == "bad") error("player failed")
        }

        override suspend fun syncPlayback(playing: Boolean, positionMs: Long) {
            calls += "sync $playing $positionMs"
        }
    }

    private val handler = FakeHandler()
    private val room = MutableStateFlow(ListenTogetherRoom(inRoom = true, isHost = true))
    private val sent = mutableListOf<String>()
    private val client = object : ListenTogetherClient {
        override suspend fun sendPlaybackAction(action: String, trackId: String, position: Long, extra: String?) {
            sent += "$action:$trackId:$position:$extra"
        }
    }
    /**
     * The calculator adds 100 to the room position, which marks the loads that went through it.
     */
    private val bridge = ListenTogetherBridge(
        mediaPlayerHandler = handler,
        positionCalculator = { pos, _ -> pos + 100 },
        roomState = object : RoomStateHolder { override val state = room },
        client = client,
    )

    private fun guest(id: String?, playing: Boolean, pos: Long, vararg queue: String, host: Boolean = false) =
        ListenTogetherRoom(
            inRoom = true, isHost = host, currentTrack = id?.let(::RoomTrack), isPlaying = playing,
            position = pos, queue = queue.map(::RoomTrack),
        )

    /**
     * RoomStateFlow tags each snapshot as a guest update or not, and the bridge's collector
     * applies only the guest ones.
     */
    private suspend fun applyAsGuest(vararg rooms: ListenTogetherRoom) =
        RoomStateFlow(flowOf(*rooms)).collect(bridge.RemoteStateCollector())

    // Real time passes between samples, so the first sample is never taken at mark zero.
    private fun positions(vararg ms: Long) = flow<PlayerEvent> {
        for (p in ms) {
            delay(5)
            emit(PlayerEvent.PositionChanged(p))
        }
    }

    @Test
    fun guestAppliesRoomStateAndIgnoresHostUpdates() = runTest {
        applyAsGuest(
            guest("a", true, 5000, "a", "b"),
            guest("z", true, 1, "z", host = true),
            guest("a", false, 6000, "a", "b"),
        )
        // a loads at 5000 + 100 and syncs at the raw 5000; the host update is skipped; the paused
        // update with the same track and queue only syncs.
        assertEquals(listOf("load a 5100 true", "sync true 5000", "sync false 6000"), handler.calls)
    }

    @Test
    fun queueChangeKeepsLocalPositionAndZeroStartsAtBeginningAndFailuresAreLogged() = runTest {
        applyAsGuest(
            guest("a", true, 5000, "a"),
            guest("a", true, 9000, "a", "b"),
            guest("b", false, 0, "a", "b"),
            guest("bad", true, 1000, "a", "b"),
            guest("c", true, 2000, "a", "b"),
        )
        // After bad throws, the collector keeps going: c still loads at 2000 + 100 and syncs.
        assertEquals(
            listOf(
                "load a 5100 true", "sync true 5000",
                // Same track, new queue: the local position stays.
                "load a 4200 true", "sync true 9000",
                // A new track that arrives paused keeps the local play state; position 0 skips the calculator.
                "load b 0 true", "sync true 0",
                "load bad 1100 true",
                "load c 2100 true", "sync true 2000",
            ),
            handler.calls,
        )
    }

    @Test
    fun hostPublishesSeeksBeyondDriftOnly() = runBlocking {
        // Of the jumps between samples, only 11000 to 20000 is sent; jumps of 1000 and 500 count
        // as drift, and the first sample sends nothing. The host room has no current track, hence
        // the empty track id.
        bridge.publishHostSeeks(positions(10000, 11000, 20000, 20500))
        assertEquals(listOf("seek::20000:null"), sent)
    }

    @Test
    fun guestsOutsidersAndRemoteAppliesPublishNothing() = runBlocking {
        room.value = ListenTogetherRoom(inRoom = true, isHost = false)
        bridge.publishHostSeeks(positions(10000, 20000))
        room.value = ListenTogetherRoom(inRoom = false, isHost = true)
        bridge.publishHostSeeks(positions(10000, 20000))
        // Neither a guest nor a host outside a room publishes.
        assertEquals(emptyList<String>(), sent)

        room.value = ListenTogetherRoom(inRoom = true, isHost = true)
        val gate = CompletableDeferred<Unit>().also { handler.loadGate = it }
        val applying = launch { applyAsGuest(guest("a", true, 5000, "a")) }
        // The collect's first delay lets the launched apply run until it blocks on the gate, so
        // every sample arrives while a remote state is being applied.
        bridge.publishHostSeeks(positions(10000, 20000))
        assertEquals(emptyList<String>(), sent)
        gate.complete(Unit)
        applying.join()
        bridge.publishHostSeeks(positions(10000, 20000))
        // Once the apply finishes, the same samples publish again.
        assertEquals(listOf("seek::20000:null"), sent)
    }

    @Test
    fun derivedFlows() = runTest {
        val full = ListenTogetherRoom(
            inRoom = true, isHost = true, currentTrack = RoomTrack("a"), isPlaying = true, position = 7,
            queue = listOf(RoomTrack("a"), RoomTrack("b")), waitingFor = listOf("u2"), members = listOf("u1", "u2"),
        )
        // A full host room, a guest room with defaults, and a host flag outside any room.
        val rooms = flowOf(full, ListenTogetherRoom(inRoom = true), ListenTogetherRoom(isHost = true))
        val empty = RoomState(currentTrack = null, isPlaying = false, position = 0, trackIds = emptyList())

        assertEquals(listOf(true, false), ListenTogetherBridge.ConnectionStatusFlow(
            flowOf(ConnectionStatus(true), ConnectionStatus(false))).toList())
        assertEquals(listOf(true, true, false), InRoomFlow(rooms).toList())
        // Host also requires being in the room, so the third room gives false.
        assertEquals(listOf(true, false, false), HostFlow(rooms).toList())
        assertEquals(listOf(true, false, false), ListenTogetherBridge.InRoomHostFlow(rooms).toList())
        // Pairs of waitingFor with the current track id, or with null when there is no track.
        val waiting = listOf(listOf("u2") to "a", emptyList<String>() to null, emptyList<String>() to null)
        assertEquals(waiting, WaitingForFlow(rooms).toList())
        assertEquals(waiting, ListenTogetherBridge.WaitingForTrackFlow(rooms).toList())
        // The flag is true only for a guest in a room, which matches the updates a guest applies.
        assertEquals(
            listOf(RoomState(RoomTrack("a"), true, 7, listOf("a", "b")) to false, empty to true, empty to false),
            RoomStateFlow(rooms).toList(),
        )
        assertEquals(listOf(false, true),
            bridge.readinessChanges(flowOf(PlaybackReadiness(false), PlaybackReadiness(true))).toList())
        assertEquals(listOf(listOf("a", "b")), bridge.queueTrackIds(flowOf(QueueSnapshot(trackIds = listOf("a", "b")))).toList())
        assertEquals(listOf(2, 0, 0), bridge.memberCounts(rooms).toList())
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun awaitPlayerStartedPollsUntilPlaying() = runTest {
        launch {
            delay(120)
            handler.isPlaying = true
        }
        bridge.awaitPlayerStarted()
        // isPlaying turns true at 120 ms, and the wait returns at the next poll, at 150 ms of
        // virtual time.
        assertEquals(150, currentTime)
    }

    @Test
    fun setFlagLambdaSetsPlayerEnabledFlag() = runTest {
        // Used as a coroutine body, SetFlagLambda passes false to the player's state.setEnabled.
        launch(block = SetFlagLambda(bridge, false)).join()
        assertEquals(listOf(false), handler.flags)
    }
}
