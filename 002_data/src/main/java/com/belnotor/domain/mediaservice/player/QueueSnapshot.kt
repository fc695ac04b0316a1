package com.belnotor.domain.mediaservice.player

import com.belnotor.domain.data.entities.Song

/** The player's queue: the ids of its tracks in order, and the track that plays now. */
data class QueueSnapshot(val trackIds: List<String>, val currentTrack: Song? = null)
