/*
 * Holds a play's event name; eventName returns it unchanged.
 */
package com.belnotor.domain.data.entities

/** One play of a track, as inserted into the playback history. */
data class PlaybackEvent(val name: String) {
    fun eventName(): String = name
}
