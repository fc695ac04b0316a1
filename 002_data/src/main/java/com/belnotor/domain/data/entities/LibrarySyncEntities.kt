/*
 * Plain value types for library rows: liked songs, albums, artists, playlists and podcasts. Each
 * row has a required LocalDateTime for when it joined the library (inLibrary, followed or
 * lastUpdateTime). Liked songs, albums and playlists also carry optional last-played and download
 * times. List fields such as artist names and tracks are nullable, so an absent list differs from
 * an empty one.
 */
package com.belnotor.domain.data.entities

import kotlinx.datetime.LocalDateTime

// The library rows as the mappers in LibrarySyncMappers.kt shape them.

data class LikedSong(
    val videoId: String,
    val trackId: String?,
    val albumId: String?,
    val title: String,
    val artistName: List<String>?,
    val duration: String?,
    val durationText: String?,
    val thumbnailUrl: String?,
    val likeStatus: String?,
    val videoType: String?,
    val isAvailable: Boolean,
    val isExplicit: Boolean,
    val durationSeconds: Int?,
    val category: String?,
    val lastPlayed: LocalDateTime?,
    val downloadedAt: LocalDateTime?,
    val inLibrary: LocalDateTime,
    val albumName: String?,
)

/**
 * Albums are keyed by browseId and keep their tracks as a nullable list of strings, beside a
 * separate trackCount.
 */
data class AlbumEntity(
    val browseId: String,
    val artistId: List<String>?,
    val artistName: List<String>?,
    val playlistId: String?,
    val description: String?,
    val duration: String?,
    val durationSeconds: Int?,
    val thumbnails: String?,
    val title: String,
    val trackCount: Int?,
    val tracks: List<String>?,
    val type: String?,
    val year: String?,
    val inLibrary: LocalDateTime,
    val lastPlayed: LocalDateTime?,
    val downloadedAt: LocalDateTime?,
)

/**
 * Artists are keyed by id and require a name; channelId is a separate optional value.
 */
data class ArtistEntity(
    val id: String,
    val name: String,
    val thumbnails: String?,
    val channelId: String?,
    val followed: LocalDateTime,
)

/**
 * Playlists record lastUpdateTime rather than an in-library time; source and playlistType are free
 * text.
 */
data class PlaylistEntity(
    val id: String,
    val title: String,
    val thumbnails: String?,
    val description: String?,
    val trackCount: Int?,
    val source: String?,
    val playlistType: String?,
    val author: String?,
    val durationSeconds: Int?,
    val tracks: List<String>?,
    val year: String?,
    val lastUpdateTime: LocalDateTime,
    val lastPlayed: LocalDateTime?,
    val downloadedAt: LocalDateTime?,
)

/**
 * Podcasts require both authorId and author, whereas the author of a playlist is optional.
 */
data class PodcastEntity(
    val browseId: String,
    val authorId: String,
    val playlistId: String?,
    val title: String,
    val thumbnail: String?,
    val author: String,
    val description: String?,
    val year: String?,
    val followed: LocalDateTime,
    val subscribers: String?,
)
