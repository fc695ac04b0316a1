package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Playlist metadata. The thumbnail and [youtubePlaylistId] are optional.
 */
@Serializable
data class PlaylistMeta(
    val title: String,
    val thumbnail: String? = null,
    val youtubePlaylistId: String? = null,
)
