package com.belnotor.domain.data.entities

/** A row of `artist_motion`: an artist's motion artwork. */
data class ArtistMotionEntity(
    val channelId: String,
    val squareVideoUrl: String?,
    val squareThumbUrl: String?,
    val wideVideoUrl: String?,
    val wideThumbUrl: String?,
    val fetchedAt: Long,
)
