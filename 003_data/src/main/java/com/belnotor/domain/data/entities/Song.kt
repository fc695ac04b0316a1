package com.belnotor.domain.data.entities

import kotlinx.datetime.LocalDateTime

/** A row of `song`. The like columns are left alone when a synced ref is upserted. */
data class Song(
    val videoId: String,
    val albumId: String?,
    val albumName: String?,
    val artistId: List<String>?,
    val artistName: List<String>?,
    val duration: String?,
    val durationSeconds: Int?,
    val isAvailable: Boolean,
    val isVideo: Boolean,
    val isExplicit: Boolean,
    val localPlaylistId: Long?,
    val musicVideoType: String?,
    val title: String,
    val thumbnails: String?,
    val pathsMap: String?,
    val videoUri: String?,
    val memoryId: String?,
    val customThumbUrl: String?,
    val updatedAt: LocalDateTime,
    val liked: Boolean = false,
    val likedAt: LocalDateTime? = null,
    val addedAt: LocalDateTime? = null,
)
