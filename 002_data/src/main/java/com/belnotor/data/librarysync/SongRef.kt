package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * A song as carried in a sync's refs. Defaulted fields may be missing on decode.
 */
@Serializable
data class SongRef(
    val videoId: String,
    val albumId: String? = null,
    val albumName: String? = null,
    val artistId: List<String>? = null,
    val artistName: List<String>? = null,
    val duration: String? = null,
    val durationSeconds: Int? = null,
    val isAvailable: Boolean = true,
    val isVideo: Boolean = false,
    val isExplicit: Boolean = false,
    val localPlaylistId: Long? = null,
    val musicVideoType: String? = null,
    val title: String,
    val thumbnails: String? = null,
    // Fields that the mappers in LibrarySyncMappers.kt read and write.
    val artists: List<String>? = null,
    val album: String? = null,
    val durationText: String? = null,
    val trackId: String? = null,
    val likeStatus: String? = null,
    val videoType: String? = null,
)
