package com.belnotor.data.db

import kotlinx.datetime.LocalDateTime

/** A liked, followed or favourite library item: its key and its like and added times. */
data class LikedItem(
    val id: String,
    val likedAt: LocalDateTime?,
    val addedAt: LocalDateTime?,
)
