/*
 * Checks that loadMediaService registers a MediaServiceHandler in Koin that passes each playback
 * command to the player and, once playback is ready, turns a seek into milliseconds and refreshes
 * the current song in the library. Fakes from MediaDeps are bound in a module before the loader
 * runs. The player records every action and seek and the library records refreshed songs, so the
 * assertions read what the service did.
 */
package com.belnotor.data.di.loader

import com.belnotor.data.mediaservice.MediaDeps
import com.belnotor.data.mediaservice.SignedOut
import com.belnotor.data.mediaservice.testSong
import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class LoadMediaServiceTest {
    @Test
    fun registeredServiceRunsEachCommandThenASeekThatRefreshesTheLikedSong() = runTest {
        val deps = MediaDeps(this)
        // Koin is started with the fakes before the loader runs, and stopKoin in finally lets the
        // next test start it again.
        val koin = startKoin {
            modules(module {
                single<DiscordSessionStore> { deps.store }
                single<MainRepository> { deps.library }
                single<QueueRepository> { deps.queue }
                single<PreferencesRepository> { deps.preferences }
                single<PlayerRepository> { deps.player }
                single<DiscordAuthRepository> { SignedOut }
                single<CoroutineScope> { deps.scope }
            })
        }.koin
        try {
            loadMediaService()
            val service = koin.get<MediaServiceHandler>()
            // Each command returns a Job; joining it before the next one keeps the recorded
            // actions in call order.
            with(service) { listOf(::play, ::pause, ::playPause, ::next, ::previous, ::stop, ::repeat, ::forward) }
                .forEach { it().join() }
            // Readiness and a queue with a current track are set only after the commands, just
            // before the seek.
            deps.player.readiness.value = PlaybackReadiness(true)
            deps.queue.snapshot.value = QueueSnapshot(listOf("v1"), currentTrack = testSong("v1"))
            service.seek(12.5).join()
        } finally {
            stopKoin()
        }
        assertEquals(
            listOf(PlayerAction.Play, PlayerAction.Pause, PlayerAction.PlayPause, PlayerAction.Next, PlayerAction.Previous,
                PlayerAction.Stop, PlayerAction.Repeat, PlayerAction.Forward),
            deps.player.actions,
        )
        // 12.5 seconds reaches the player as 12500 milliseconds.
        assertEquals(listOf(12500L), deps.player.seeks)
        // The seek refreshed exactly one song, the queue's current track v1.
        assertEquals(listOf(testSong("v1")), deps.library.refreshed)
    }
}
