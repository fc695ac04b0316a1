/*
 * Declares the suspend reads and writes that library sync runs against the local database. They
 * cover a change log of sync records ordered by seq, local playlists with track positions, and
 * like and follow flags kept on the ref rows of songs, albums, artists, playlists and podcasts.
 * Play history and its artists make up the last group. LibraryDaoImpl runs each call as SQL on the
 * one MusicDatabase connection, and only insertActions and insertEvent span several statements in
 * one transaction.
 */
package com.belnotor.data.db

import com.belnotor.domain.data.entities.Album
import com.belnotor.domain.data.entities.Artist
import com.belnotor.domain.data.entities.Playlist
import com.belnotor.domain.data.entities.Podcast
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.model.history.EventRecord
import kotlinx.datetime.LocalDateTime

/** Library sync's view of the database: the change log, local playlists, likes, refs and history. */
interface LibraryDao {
    // Change log
    suspend fun clearPeers()
    /**
     * All records land in one transaction or none do. An id that is already stored is replaced,
     * and the record moves to the end of the seq order.
     */
    suspend fun insertActions(actions: List<ChangeRecord>)
    suspend fun saveChangeRecord(record: ChangeRecord)
    /**
     * Matches the record's id column, not its seq.
     */
    suspend fun findChangeById(id: String): ChangeRecord?
    /** The newest record for ([type], [key]). */
    suspend fun findChangeRecord(type: String, key: String): ChangeRecord?
    /** Records with seq > [seq], in seq order, at most [limit]. */
    suspend fun getChangesSince(seq: Long, limit: Int): List<ChangeRecord>
    /** The newest timestamp among records keyed [key] or starting with [keyPrefix]. */
    suspend fun getLatestChangeAt(key: String, keyPrefix: String): Long?
    suspend fun deletePendingChanges(key: String, keyPrefix: String)

    // Local playlists
    suspend fun getPlaylist(id: Long): PlaylistRecord?
    suspend fun getPlaylistBySyncId(syncId: String): PlaylistRecord?
    suspend fun findPlaylistByRemoteIds(remoteIds: List<String>): PlaylistRecord?
    suspend fun getPlaylistRecords(): List<PlaylistRecord>
    suspend fun updatePlaylistSyncId(id: Long, syncId: String)
    suspend fun updatePlaylistInfo(id: Long, title: String, thumbnail: String?)
    /**
     * A null remoteId clears the stored one, and syncState is written as given.
     */
    suspend fun updatePlaylistRemoteId(id: Long, remoteId: String?, syncState: Int)
    /** Video ids of the playlist, by position. */
    suspend fun getPlaylistTrackIds(playlistId: Long): List<String>
    /**
     * Always 0 or 1, because a playlist holds each video id at most once.
     */
    suspend fun countPlaylistTrack(playlistId: Long, videoId: String): Int
    /** The highest 0-based position, or -1 for an empty playlist. */
    suspend fun getMaxTrackPosition(playlistId: Long): Int
    /**
     * Moves one track only; every other track keeps its position.
     */
    suspend fun updateTrackPosition(playlistId: Long, videoId: String, position: Int)
    /** The set video id of [videoId] in one of the YouTube playlists [playlistIds]. */
    suspend fun resolveTrackAnchor(videoId: String, playlistIds: List<String>): String?

    // Likes, follows and favourites
    suspend fun setSongLiked(key: String, on: Boolean, at: LocalDateTime?)
    /**
     * The flag setters only update an existing row. With no ref row for the key nothing is
     * written, so upsert the ref first. A null time clears the stored one.
     */
    suspend fun setAlbumLiked(key: String, on: Boolean, at: LocalDateTime?)
    suspend fun setPodcastFavorite(key: String, on: Boolean, at: LocalDateTime?)
    suspend fun setArtistFollowed(key: String, on: Boolean, at: LocalDateTime?)
    suspend fun setPlaylistLiked(key: String, on: Boolean, at: LocalDateTime?)
    /**
     * Returns the rows whose flag is set, in no stated order. likedAt carries the table's own time
     * column, such as followedAt for artists.
     */
    suspend fun getLikedSongs(): List<LikedItem>
    suspend fun getLikedArtists(): List<LikedItem>
    suspend fun getLikedAlbums(): List<LikedItem>
    suspend fun getLikedPlaylists(): List<LikedItem>
    suspend fun getFavoritePodcasts(): List<LikedItem>

    // Refs: upserts write the ref columns and leave the like columns alone
    suspend fun upsertSong(song: Song)
    suspend fun upsertAlbum(album: Album)
    suspend fun upsertArtist(artist: Artist)
    suspend fun upsertPlaylist(playlist: Playlist)
    suspend fun upsertPodcast(podcast: Podcast)
    /**
     * Ids with no row are left out, and rows come back in no stated order.
     */
    suspend fun getSongs(ids: List<String>): List<Song>
    suspend fun getAlbums(ids: List<String>): List<Album>
    suspend fun getArtists(ids: List<String>): List<Artist>
    suspend fun getPlaylists(ids: List<String>): List<Playlist>
    suspend fun getPodcasts(ids: List<String>): List<Podcast>

    // Listening history
    suspend fun countEventsBySyncId(syncId: String): Int
    /**
     * An event id of 0 lets the database assign one, and the artist rows point at whichever id was
     * used.
     */
    suspend fun insertEvent(event: EventRecord, artistIds: List<String>)
    suspend fun getHistoryByKeys(syncIds: List<String>): List<EventRecord>
    /**
     * Returns the ids in the order insertEvent wrote them.
     */
    suspend fun getHistoryArtistIds(eventId: Long): List<String>
    /** Plays since [cutoff] that have no sync key yet. */
    suspend fun getStalePendingChanges(cutoff: LocalDateTime): List<EventRecord>
    /**
     * After this the play no longer counts as stale and appears in getHistoryIdsSince.
     */
    suspend fun setPendingKey(eventId: Long, syncId: String)
    /** Sync keys of the plays since [cutoff]. */
    suspend fun getHistoryIdsSince(cutoff: LocalDateTime): List<String>
}
