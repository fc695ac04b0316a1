/*
 * Declares suspending writes for local playlists: create and delete a playlist, replace its stored
 * track list, add or remove one track row, and store set video id and account rows; the matching
 * reads are on the library DAO.
 */
package com.belnotor.data.db.dao

import com.belnotor.domain.data.entities.GoogleAccountEntity
import com.belnotor.domain.data.entities.SetVideoIdEntity
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.model.PlaylistTrackEntry

/** Writes to local playlists, their tracks, set video ids and Google accounts. */
interface PlaylistDao {
    suspend fun insertPlaylist(playlist: PlaylistRecord)
    suspend fun deletePlaylist(id: Long)
    suspend fun updatePlaylistTracks(tracks: List<String>, id: Long)
    suspend fun insertPlaylistTrack(entry: PlaylistTrackEntry)
    suspend fun deletePlaylistTrack(playlistId: Long, videoId: String)
    suspend fun insertTrack(entity: SetVideoIdEntity)
    suspend fun insertGoogleAccount(account: GoogleAccountEntity)
}
