package com.belnotor.data.mediaservice.mac

import com.belnotor.common.logging.AppLogger
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * Loads and caches MediaPlayer framework constants by name.
 */
object MediaPlayerConstants {
    /**
     * Maps a constant's name to the key it stores, not to its symbol address; names that failed to
     * load are absent.
     */
    private val constants: MutableMap<String, Pointer?> = mutableMapOf()
    /**
     * Becomes true only once the framework opened; if opening fails, every getConstant call tries
     * again.
     */
    private var loaded = false

    /**
     * Load commonly used MediaPlayer framework constants
     */
    private fun loadConstants() {
        if (loaded) return

        try {
            val mpLib = NativeLibrary.getInstance("MediaPlayer")

            // Load MPMediaItemProperty* constants
            val metadataConstants =
                listOf(
                    "MPMediaItemPropertyTitle",
                    "MPMediaItemPropertyArtist",
                    "MPMediaItemPropertyAlbumTitle",
                    "MPMediaItemPropertyPlaybackDuration",
                    "MPMediaItemPropertyArtwork",
                )

            // Load MPNowPlayingInfoProperty* constants
            val nowPlayingConstants =
                listOf(
                    "MPNowPlayingInfoPropertyElapsedPlaybackTime",
                    "MPNowPlayingInfoPropertyPlaybackRate",
                    "MPNowPlayingInfoPropertyDefaultPlaybackRate",
                    "MPNowPlayingInfoPropertyPlaybackQueueIndex",
                    "MPNowPlayingInfoPropertyPlaybackQueueCount",
                    "MPNowPlayingInfoPropertyMediaType",
                )

            val allConstants = metadataConstants + nowPlayingConstants

            for (constantName in allConstants) {
                try {
                    val pointer = mpLib.getGlobalVariableAddress(constantName)
                    // The symbol holds a pointer to the key string, so it is read once to get the
                    // key.
                    constants[constantName] = pointer.getPointer(0)
                    AppLogger.debug("MacOSMediaIntegration", "Loaded constant $constantName: ${constants[constantName]}")
                } catch (e: Throwable) {
                    // JNA reports a missing symbol as an Error, hence Throwable.
                    // One missing symbol is logged and skipped; the rest still load, and it is not
                    // retried later.
                    AppLogger.warn("MacOSMediaIntegration", "Could not load constant $constantName: ${e.message}")
                }
            }

            loaded = true
        } catch (e: Throwable) {
            // Also an Error when the framework cannot be opened; loaded stays false.
            AppLogger.error("MacOSMediaIntegration", "Failed to load MediaPlayer constants: ${e.message}", e)
        }
    }

    /**
     * Get a MediaPlayer constant pointer
     */
    fun getConstant(name: String): Pointer? {
        // After one successful load every call is a plain map lookup; unknown names give null.
        loadConstants()
        return constants[name]
    }

    // Common MPMediaItemProperty constants
    val titleKey: Pointer? get() = getConstant("MPMediaItemPropertyTitle")
    val artistKey: Pointer? get() = getConstant("MPMediaItemPropertyArtist")
    val albumTitleKey: Pointer? get() = getConstant("MPMediaItemPropertyAlbumTitle")
    val durationKey: Pointer? get() = getConstant("MPMediaItemPropertyPlaybackDuration")
    val artworkKey: Pointer? get() = getConstant("MPMediaItemPropertyArtwork")

    // Common MPNowPlayingInfoProperty constants
    val elapsedTimeKey: Pointer? get() = getConstant("MPNowPlayingInfoPropertyElapsedPlaybackTime")
    val playbackRateKey: Pointer? get() = getConstant("MPNowPlayingInfoPropertyPlaybackRate")
    val defaultPlaybackRateKey: Pointer? get() = getConstant("MPNowPlayingInfoPropertyDefaultPlaybackRate")
    val queueIndexKey: Pointer? get() = getConstant("MPNowPlayingInfoPropertyPlaybackQueueIndex")
    val queueCountKey: Pointer? get() = getConstant("MPNowPlayingInfoPropertyPlaybackQueueCount")
    val mediaTypeKey: Pointer? get() = getConstant("MPNowPlayingInfoPropertyMediaType")
}
