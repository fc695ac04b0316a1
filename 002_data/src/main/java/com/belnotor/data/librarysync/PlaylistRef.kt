package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * A saved online playlist as carried in a sync's refs. Defaulted fields may be missing on decode.
 */
@Serializable
data class PlaylistRef(
    val id: String,
    val author: String? = null,
    val description: String? = null,
    val duration: String? = null,
    val durationSeconds: Int? = null,
    val privacy: String? = null,
    val thumbnails: String? = null,
    val title: String,
    val trackCount: Int? = null,
    val tracks: List<String>? = null,
    val year: String? = null,
    // Fields that the mappers in LibrarySyncMappers.kt read and write.
    val source: String? = null,
    val playlistType: String? = null,
)
