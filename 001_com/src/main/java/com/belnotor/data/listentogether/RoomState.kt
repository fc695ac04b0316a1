package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.RoomTrack

/** The part of a room update that a guest applies to its player; [position] is in milliseconds. */
data class RoomState(
    val currentTrack: RoomTrack?,
    val isPlaying: Boolean,
    val position: Long,
    val trackIds: List<String>,
)
