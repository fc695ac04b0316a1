package com.belnotor.domain.data.entities

/** A row of `podcast_episode_table`. */
data class PodcastEpisodeEntity(
    val videoId: String,
    val podcastId: String,
    val title: String,
    val authorName: String,
    val authorId: String,
    val description: String?,
    val createdDay: String?,
    val durationString: String?,
    val thumbnail: String?,
)
