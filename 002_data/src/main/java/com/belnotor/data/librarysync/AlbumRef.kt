package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * An album as carried in a sync's refs. Defaulted fields may be missing on decode.
 */
@Serializable
data class AlbumRef(
    val browseId: String,
    val artistId: List<String>? = null,
    val artistName: List<String>? = null,
    val description: String? = null,
    val duration: String? = null,
    val playlistId: String? = null,
    val durationSeconds: Int? = null,
    val thumbnails: String? = null,
    val title: String,
    val songCount: Int? = null,
    val tracks: List<String>? = null,
    val type: String? = null,
    val year: String? = null,
    // Fields that the mappers in LibrarySyncMappers.kt read and write.
    val trackCount: Int? = null,
)
