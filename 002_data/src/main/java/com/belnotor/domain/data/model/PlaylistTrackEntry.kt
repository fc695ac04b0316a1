package com.belnotor.domain.data.model

import kotlinx.datetime.LocalDateTime

/** A row of `playlist_track`: a video at a 0-based [position] in a local playlist. */
data class PlaylistTrackEntry(
    val playlistId: Long,
    val videoId: String,
    val position: Int,
    val inPlaylist: LocalDateTime,
)
