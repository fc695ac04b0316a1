package com.belnotor.data.mediaservice

import com.belnotor.domain.data.entities.PlaybackEvent
import com.belnotor.domain.mediaservice.player.PlayerAction
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MediaServiceTest {
    @Test
    fun factoryServiceSendsEachRunnerCommandToThePlayer() = runTest {
        val deps = MediaDeps(this)
        val service = createMediaService(deps.store, deps.library, deps.player, deps.queue, deps.preferences, SignedOut, this)
        service.dispatch(PlayerAction.Repeat)
        val handler = service as MediaServiceHandler
        PlayActionRunner(handler).runSuspend(this)
        PauseActionRunner(handler).runSuspend(this)
        NextActionRunner(handler).runSuspend(this)
        PreviousActionRunner(handler).runSuspend(this)
        StopActionRunner(handler).runSuspend(this)
        ForwardActionRunner(handler).runSuspend(this)
        assertEquals(
            listOf(PlayerAction.Repeat, PlayerAction.PlayPause, PlayerAction.PlayPause, PlayerAction.Next,
                PlayerAction.Previous, PlayerAction.Stop, PlayerAction.Forward),
            deps.player.actions,
        )
        assertEquals("token-1", FirstFlowValueLoader(handler).runSuspend(this))
    }

    @Test
    fun logsEachInsertedPlaybackEvent() = runTest {
        val err = System.err
        val out = ByteArrayOutputStream()
        System.setErr(PrintStream(out, true))
        try {
            flowOf(7L, 8L).collect(PlaybackEventLogger(PlaybackEvent("Song A")))
        } finally {
            System.setErr(err)
        }
        assertEquals(
            listOf("Inserted playback event for Song A: 7", "Inserted playback event for Song A: 8"),
            out.toString().lines().filter { "JvmMediaPlayerHandler" in it }.map { it.substringAfter(": ") },
        )
    }
}
