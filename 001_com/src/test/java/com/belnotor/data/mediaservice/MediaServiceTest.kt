/*
 * Tests the service built by createMediaService against the fakes, checking which flow value it
 * reads and what it logs to standard error.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.data.entities.PlaybackEvent
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MediaServiceTest {
    private fun create(deps: MediaDeps) =
        createMediaService(deps.store, deps.library, deps.player, deps.queue, deps.preferences, SignedOut, deps.scope)

    @Test
    fun factoryServiceReadsTheFirstTrackIdAndAccessToken() = runTest {
        val service = create(MediaDeps(this))
        // Each fake flow emits two values; the service must return the first of each.
        assertEquals(listOf("track-1", "token-1"), listOf(service.firstTrackId(), service.firstAccessToken()))
    }

    @Test
    fun logsEachIdOfAPlaybackEventTheLibraryInserts() = runTest {
        val service = create(MediaDeps(this))
        val err = System.err
        val out = ByteArrayOutputStream()
        System.setErr(PrintStream(out, true))
        try {
            service.insertPlaybackEvent(PlaybackEvent("Song A"))
        } finally {
            System.setErr(err)
        }
        assertEquals(
            listOf("Inserted playback event for Song A: 7", "Inserted playback event for Song A: 8"),
            out.toString().lines().filter { "JvmMediaPlayerHandler" in it }.map { it.substringAfter(": ") },
        )
    }
}
