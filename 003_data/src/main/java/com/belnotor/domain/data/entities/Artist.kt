package com.belnotor.domain.data.entities

import kotlinx.datetime.LocalDateTime

/** A row of `artist`. The follow columns are left alone when a synced ref is upserted. */
data class Artist(
    val channelId: String,
    val name: String,
    val thumbnails: String?,
    val followedAt: LocalDateTime?,
    val updatedAt: LocalDateTime,
    val followed: Boolean = false,
    val addedAt: LocalDateTime? = null,
)
