/*
 * Checks the macOS JNA bindings against the native libraries found on jna.library.path: the
 * now-playing key getters, the double-returning objc_msgSend, NSClassFromString and the main-queue
 * runner. The key test calls every getter twice and captures stderr on the second pass, to show
 * that each constant is loaded once and then reused.
 */
package com.belnotor.data.mediaservice.mac

import com.sun.jna.Memory
import com.sun.jna.Native
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** Runs the bindings on the native stand-ins that the build puts on jna.library.path. */
class MacBindingsTest {
    @Test
    fun keyGettersReturnTheFrameworkKeysAndLoadOnce() {
        // Pairs each framework constant name with a lambda for its getter, so the getters can be
        // run a second time.
        val keys =
            with(MediaPlayerConstants) {
                listOf(
                    "MPMediaItemPropertyTitle" to { titleKey },
                    "MPMediaItemPropertyArtist" to { artistKey },
                    "MPMediaItemPropertyAlbumTitle" to { albumTitleKey },
                    "MPMediaItemPropertyPlaybackDuration" to { durationKey },
                    "MPMediaItemPropertyArtwork" to { artworkKey },
                    "MPNowPlayingInfoPropertyElapsedPlaybackTime" to { elapsedTimeKey },
                    "MPNowPlayingInfoPropertyPlaybackRate" to { playbackRateKey },
                    "MPNowPlayingInfoPropertyDefaultPlaybackRate" to { defaultPlaybackRateKey },
                    "MPNowPlayingInfoPropertyPlaybackQueueIndex" to { queueIndexKey },
                    "MPNowPlayingInfoPropertyPlaybackQueueCount" to { queueCountKey },
                    "MPNowPlayingInfoPropertyMediaType" to { mediaTypeKey },
                )
            }
        // Each getter returns a native pointer whose C string at offset 0 must be the constant's
        // own name; the pointers are kept for comparison with the second pass.
        val first = keys.map { (name, getter) -> getter().also { assertEquals(name, it?.getString(0)) } }

        val log = ByteArrayOutputStream()
        val err = System.err
        System.setErr(PrintStream(log, true))
        // stderr is captured only around the second pass and is restored in finally even if a
        // getter throws; equal pointers and no "Loaded constant" line show that nothing was loaded
        // again.
        val again = try { keys.map { it.second() } } finally { System.setErr(err) }
        assertEquals(first, again)
        assertFalse(log.toString().contains("Loaded constant"), "a repeated call must not load again")
    }

    @Test
    fun objcMsgSendReturnsTheDouble() {
        // The receiver is 8 bytes holding 42.5 and the selector is a 1-byte block; the call must
        // hand back that double.
        val receiver = Memory(8).apply { setDouble(0, 42.5) }
        val library = ObjCRuntimeDouble.getLibrary()
        assertEquals(42.5, library.objc_msgSend(receiver, Memory(1)))
        // getLibrary must return the same instance on every call.
        assertSame(library, ObjCRuntimeDouble.getLibrary())
    }

    @Test
    fun nsClassFromStringAnswersKnownAndUnknownNames() {
        val foundation = Native.load("Foundation", Foundation::class.java)
        assertNotNull(foundation.NSClassFromString("NSMutableDictionary"))
        assertNull(foundation.NSClassFromString("NoSuchClass"))
    }

    @Test
    fun runSyncRunsTheBlockOffTheMainThreadAndRethrowsItsFailure() {
        // The test thread is not the main thread; runSync must still run the block before
        // returning true, and must rethrow the block's own exception instance rather than a
        // wrapper.
        assertFalse(MainQueue.isMainThread())
        var ran = false
        assertTrue(MainQueue.runSync { ran = true })
        assertTrue(ran)

        val failure = IllegalStateException("block failed")
        assertSame(failure, assertThrows<IllegalStateException> { MainQueue.runSync { throw failure } })
    }
}
