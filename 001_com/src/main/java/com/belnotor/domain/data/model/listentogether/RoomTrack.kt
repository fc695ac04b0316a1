package com.belnotor.domain.data.model.listentogether

/** A track of a listen-together room, known by its id. */
data class RoomTrack(val id: String)
