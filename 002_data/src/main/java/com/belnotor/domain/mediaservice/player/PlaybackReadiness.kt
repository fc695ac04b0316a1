package com.belnotor.domain.mediaservice.player

/** Whether the player has a track loaded and can play it. */
data class PlaybackReadiness(val isReady: Boolean)
