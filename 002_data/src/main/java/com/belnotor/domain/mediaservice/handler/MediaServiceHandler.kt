/*
 * Declares the playback controls that callers use. dispatch suspends, while each named command
 * returns a Job without suspending. A few suspend helpers read the preferences, the session store
 * and the library.
 */
package com.belnotor.domain.mediaservice.handler

import com.belnotor.domain.data.entities.PlaybackEvent
import com.belnotor.domain.mediaservice.player.PlayerAction
import kotlinx.coroutines.Job

/**
 * What both media service factories hand back: the player commands of the running service. Each
 * command runs in the service's scope; its job ends when the player has taken it.
 */
interface MediaServiceHandler {
    suspend fun dispatch(action: PlayerAction)

    fun play(): Job

    fun pause(): Job

    fun playPause(): Job

    fun next(): Job

    fun previous(): Job

    fun stop(): Job

    fun repeat(): Job

    fun forward(): Job

    /**
     * seek takes seconds; the factory test shows them reaching the player as milliseconds, so 12.5
     * becomes 12500.
     */
    fun seek(positionSeconds: Double): Job

    /** The first track id of the app's preferences. */
    suspend fun firstTrackId(): String

    /** The first access token of the session store. */
    suspend fun firstAccessToken(): String

    /** Has the app's library insert [event] and logs each inserted id. */
    suspend fun insertPlaybackEvent(event: PlaybackEvent)
}
