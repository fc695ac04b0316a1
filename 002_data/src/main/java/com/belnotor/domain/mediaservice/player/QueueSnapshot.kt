package com.belnotor.domain.mediaservice.player

/** The player's queue: the ids of its tracks in order. */
data class QueueSnapshot(val trackIds: List<String>)
