package com.belnotor.domain.model.player

/** The name the 001 runners give the player's command type. */
typealias PlaybackAction = com.belnotor.domain.mediaservice.player.PlayerAction
