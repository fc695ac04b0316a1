/*
 * Describes one podcast, with its author and episode list, as a serializable value whose optional
 * fields have defaults so input can leave them out.
 */
package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * When decoding, any field with a default may be absent; a missing listEpisodes becomes an empty
 * list, not null.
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
    // Fields that the mappers in LibrarySyncMappers.kt read and write.
    val playlistId: String? = null,
    val year: String? = null,
    val subscribers: String? = null,
)
