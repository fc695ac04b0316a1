package com.belnotor.domain.data.entities

/** A row of `set_video_id`: a track's set video id within a YouTube playlist. */
data class SetVideoIdEntity(val videoId: String, val setVideoId: String?, val youtubePlaylistId: String)
