/*
 * Lets the listen-together bridge drive the app's player: it reads Player's position and flags,
 * calls loadTrack and syncPlayback for guest updates, and toggles a flag through State.setEnabled.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.RoomTrack

/** The app's player as the listen-together bridge drives it; the app hands it in. */
interface MediaPlayerHandler {
    val player: Player

    /** Loads [track], seeks to [positionMs], then plays or pauses. */
    suspend fun loadTrack(track: RoomTrack, positionMs: Long, playing: Boolean)

    /** Plays or pauses; it runs after every load with the room's raw position, so it corrects only real drift. */
    suspend fun syncPlayback(playing: Boolean, positionMs: Long)

    interface Player {
        // Used as the load position when the queue changes but the track stays.
        val currentPosition: Long
        val isReady: Boolean
        val isPlaying: Boolean
        val state: State
    }

    fun interface State {
        fun setEnabled(enabled: Boolean)
    }
}
