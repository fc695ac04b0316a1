package com.belnotor.domain.mediaservice.player

/** Events the player reports. */
sealed interface PlayerEvent {
    /** The playback position moved to [positionMs]. */
    data class PositionChanged(val positionMs: Long) : PlayerEvent
}
