package com.belnotor.domain.data.model.listentogether

/** A listen-together room as the room server reports it; the defaults are "not in a room". */
data class ListenTogetherRoom(
    val inRoom: Boolean = false,
    val isHost: Boolean = false,
    val currentTrack: RoomTrack? = null,
    val isPlaying: Boolean = false,
    /** Playback position in milliseconds. */
    val position: Long = 0L,
    val queue: List<RoomTrack> = emptyList(),
    /** Members the room waits for before it plays on. */
    val waitingFor: List<String> = emptyList(),
    val members: List<String> = emptyList(),
)
