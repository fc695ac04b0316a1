package com.belnotor.domain.data.entities

import kotlinx.datetime.LocalDateTime

/** A row of `podcast`. The favourite columns are left alone when a synced ref is upserted. */
data class Podcast(
    val podcastId: String,
    val title: String,
    val authorId: String,
    val authorName: String,
    val authorThumbnail: String?,
    val description: String?,
    val thumbnail: String?,
    val listEpisodes: List<String>,
    val updatedAt: LocalDateTime,
    val favorite: Boolean = false,
    val favoriteAt: LocalDateTime? = null,
    val addedAt: LocalDateTime? = null,
)
