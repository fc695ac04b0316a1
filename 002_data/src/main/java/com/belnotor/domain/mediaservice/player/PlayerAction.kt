package com.belnotor.domain.mediaservice.player

/** A playback command sent to the player. */
enum class PlayerAction { Play, Pause, PlayPause, Next, Previous, Stop, Forward, Repeat }
