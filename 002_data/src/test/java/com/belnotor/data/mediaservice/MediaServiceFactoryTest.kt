package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MediaServiceFactoryTest {
    private fun create(deps: MediaDeps) = MediaServiceFactory.createMediaService(
        deps.store, deps.library, deps.queue, deps.preferences, deps.player, SignedOut, deps.scope,
    ) as MediaService

    @Test
    fun factoryServiceSendsEachDispatchCommandToThePlayer() = runTest {
        val deps = MediaDeps(this)
        val service = create(deps)
        DispatchActionOne(service).runSuspend()
        DispatchActionTwo(service).runSuspend()
        DispatchActionThree(service).runSuspend()
        DispatchActionFour(service).runSuspend()
        DispatchActionFive(service).runSuspend()
        DispatchActionSix(service).runSuspend()
        DispatchActionSeven(service).runSuspend()
        DispatchActionEight(service).runSuspend()
        assertEquals(
            listOf(PlayerAction.Play, PlayerAction.Pause, PlayerAction.Pause, PlayerAction.Next,
                PlayerAction.Previous, PlayerAction.Stop, PlayerAction.Repeat, PlayerAction.Pause),
            deps.player.actions,
        )
        assertEquals("track-1", FetchFirstValueAction(service).runSuspend())
    }

    @Test
    fun seekSendsMillisecondsAndRefreshesTheLikedSongOnlyWhenReadyWithATrack() = runTest {
        val deps = MediaDeps(this)
        val service = create(deps)
        val song = testSong("v1")
        deps.queue.snapshot.value = QueueSnapshot(listOf("v1"), currentTrack = song)
        SeekPlaybackAction(service, 12.5).runSuspend()
        deps.player.readiness.value = PlaybackReadiness(true)
        deps.queue.snapshot.value = QueueSnapshot(listOf("v1"))
        SeekPlaybackAction(service, 1.0).runSuspend()
        assertEquals(emptyList<Any>(), deps.library.refreshed)
        deps.queue.snapshot.value = QueueSnapshot(listOf("v1"), currentTrack = song)
        SeekPlaybackAction(service, 0.25).runSuspend()
        assertEquals(listOf(12500L, 1000L, 250L), deps.player.seeks)
        assertEquals(listOf(song), deps.library.refreshed)
    }
}
