package com.belnotor.domain.mediaservice.handler

import com.belnotor.domain.mediaservice.player.PlayerAction

/** What both media service factories hand back: the player commands of the running service. */
interface MediaServiceHandler {
    suspend fun dispatch(action: PlayerAction)
}

/** The name the 001 factory gives the same interface. */
typealias MediaService = MediaServiceHandler
