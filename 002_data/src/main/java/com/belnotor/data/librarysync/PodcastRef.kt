package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing on decode; they become null or empty.
 */
@Serializable
data class PodcastRef(
    val podcastId: String,
    val title: String,
    val authorId: String,
    val authorName: String,
    val authorThumbnail: String? = null,
    val description: String? = null,
    val thumbnail: String? = null,
    val listEpisodes: List<String> = emptyList(),
    // Carried by LibrarySyncMappersKt, the other rendering of the mappers.
    val playlistId: String? = null,
    val year: String? = null,
    val subscribers: String? = null,
)
