/*
 * Turns a play request into one suspending dispatch on the media service; the class holds only
 * that service.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.player.PlayerAction

/**
 * Wraps a single Play dispatch so it can run as a suspend action.
 */
internal class DispatchPlayAction(
    private val service: MediaService,
) {
    suspend fun runSuspend() {
        service.dispatch(PlayerAction.Play)
    }
}
