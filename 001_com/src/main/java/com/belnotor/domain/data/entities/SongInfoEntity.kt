package com.belnotor.domain.data.entities

/** A row of `song_info`. */
data class SongInfoEntity(
    val videoId: String,
    val author: String?,
    val authorId: String?,
    val authorThumbnail: String?,
    val description: String?,
    val subscribers: String?,
    val viewCount: Int?,
    val uploadDate: String?,
    val like: Int?,
    val dislike: Int?,
)
