package com.belnotor.domain.data.entities

import kotlinx.datetime.LocalDateTime

/** A row of `playlist` (a saved online playlist). The like columns are left alone when a synced ref is upserted. */
data class Playlist(
    val id: String,
    val author: String?,
    val description: String?,
    val duration: String?,
    val durationSeconds: Int?,
    val privacy: String?,
    val thumbnails: String?,
    val title: String,
    val trackCount: Int?,
    val tracks: List<String>?,
    val year: String?,
    val updatedAt: LocalDateTime,
    val autoSync: Boolean?,
    val backgroundPlay: Boolean?,
    val liked: Boolean = false,
    val likedAt: LocalDateTime? = null,
    val addedAt: LocalDateTime? = null,
)
