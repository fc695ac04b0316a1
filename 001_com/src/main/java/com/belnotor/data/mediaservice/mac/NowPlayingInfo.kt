package com.belnotor.data.mediaservice.mac

/**
 * Now-playing metadata for the current track
 */
data class NowPlayingInfo(
    val title: String,
    val artist: String,
    val album: String,
    val durationSeconds: Double,
    val elapsedTimeSeconds: Double,
    val playbackRate: Double,
    val artworkUrl: String?,
    val queueIndex: Int,
    val queueCount: Int,
)
