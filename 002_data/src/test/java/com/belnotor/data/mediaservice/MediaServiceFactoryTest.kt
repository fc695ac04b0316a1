/*
 * Checks that every seek converts seconds to milliseconds, while the liked song is refreshed only
 * when the player is ready and the queue has a current track.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MediaServiceFactoryTest {
    @Test
    fun seekSendsMillisecondsAndRefreshesTheLikedSongOnlyWhenReadyWithATrack() = runTest {
        val deps = MediaDeps(this)
        val service = MediaServiceFactory.createMediaService(
            deps.store, deps.library, deps.queue, deps.preferences, deps.player, SignedOut, deps.scope,
        )
        val song = testSong("v1")
        deps.queue.snapshot.value = QueueSnapshot(listOf("v1"), currentTrack = song)
        // Not ready yet, though a track is current: the seek still goes through, but nothing is
        // refreshed.
        service.seek(12.5).join()
        deps.player.readiness.value = PlaybackReadiness(true)
        // The player is ready now, but the queue has no current track.
        deps.queue.snapshot.value = QueueSnapshot(listOf("v1"))
        service.seek(1.0).join()
        assertEquals(emptyList<Any>(), deps.library.refreshed)
        deps.queue.snapshot.value = QueueSnapshot(listOf("v1"), currentTrack = song)
        service.seek(0.25).join()
        // 12.5, 1.0 and 0.25 seconds became 12500, 1000 and 250 milliseconds.
        assertEquals(listOf(12500L, 1000L, 250L), deps.player.seeks)
        assertEquals(listOf(song), deps.library.refreshed)
    }
}
