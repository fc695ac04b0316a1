/*
 * Maps a room position and play flag to the position a guest loads the track at.
 */
package com.belnotor.data.listentogether

/** Turns a room's position (above zero, in milliseconds) into where playback should be now; the app hands it in. */
fun interface PositionCalculator {
    fun calculate(positionMs: Long, isPlaying: Boolean): Long
}
