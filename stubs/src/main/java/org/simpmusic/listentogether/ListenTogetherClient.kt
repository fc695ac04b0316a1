// Stand-in for the client of the listentogether package: its room server cannot be had. Only the
// call the bridge makes; the app hands in its own connection to a room.
package org.simpmusic.listentogether

interface ListenTogetherClient {
    /** Sends the host's playback [action] (e.g. "seek") with a track id and a position in milliseconds. */
    suspend fun sendPlaybackAction(action: String, trackId: String, position: Long, extra: String?)
}
