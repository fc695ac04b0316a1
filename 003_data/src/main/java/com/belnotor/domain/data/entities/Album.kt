package com.belnotor.domain.data.entities

import kotlinx.datetime.LocalDateTime

/** A row of `album`; [bookmarkedAt] is the like time. The like columns are left alone when a synced ref is upserted. */
data class Album(
    val browseId: String,
    val artistId: List<String>?,
    val artistName: List<String>?,
    val description: String?,
    val duration: String?,
    val playlistId: String?,
    val durationSeconds: Int?,
    val thumbnails: String?,
    val title: String,
    val songCount: Int?,
    val tracks: List<String>?,
    val type: String?,
    val year: String?,
    val updatedAt: LocalDateTime,
    val otherVersion: String?,
    val bookmarkedAt: LocalDateTime?,
    val liked: Boolean = false,
    val addedAt: LocalDateTime? = null,
)
