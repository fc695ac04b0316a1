package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * References to the library items carried in a sync request.
 */
@Serializable
data class SyncRefs(
    val songs: List<SongRef> = emptyList(),
    val albums: List<AlbumRef> = emptyList(),
    val artists: List<ArtistRef> = emptyList(),
    val playlists: List<PlaylistRef> = emptyList(),
    val podcasts: List<PodcastRef> = emptyList(),
)
