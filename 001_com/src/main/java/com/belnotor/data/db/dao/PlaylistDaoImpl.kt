/*
 * Turns the playlist writes into SQL on connections from MusicDatabase. Single statements run
 * under db.use, while deletePlaylist runs its two statements under db.transaction. A playlist's
 * track order is one tracks value in local_playlist, and its entries are separate playlist_track
 * rows. Set video id and account rows go through insert adapters built once per DAO.
 */
package com.belnotor.data.db.dao

import com.belnotor.data.db.GoogleAccountEntityInsertAdapter
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.db.SetVideoIdEntityInsertAdapter
import com.belnotor.data.db.exec
import com.belnotor.data.db.placeholders
import com.belnotor.domain.data.entities.GoogleAccountEntity
import com.belnotor.domain.data.entities.SetVideoIdEntity
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.model.PlaylistTrackEntry

/** [PlaylistDao] over the tables of [MusicDatabase]; set video ids and accounts go through their insert adapters. */
internal class PlaylistDaoImpl(private val db: MusicDatabase) : PlaylistDao {
    private val setVideoIdAdapter = SetVideoIdEntityInsertAdapter()
    private val googleAccountAdapter = GoogleAccountEntityInsertAdapter()

    /**
     * An id of 0 is bound as NULL so the database assigns the key; the test reads the new playlist
     * back by its syncId.
     */
    override suspend fun insertPlaylist(playlist: PlaylistRecord) = db.use {
        playlist.run {
            it.exec(
                "INSERT INTO `local_playlist` (`id`, `title`, `thumbnail`, `remoteId`, `syncState`, `tracks`, `syncId`, " +
                    "`createdAt`) VALUES (${placeholders(8)})",
                id.takeIf { id -> id != 0L }, title, thumbnail, remoteId, syncState, tracks, syncId, createdAt,
            )
        }
    }

    /**
     * Removes the playlist's track rows before the playlist row itself, so no playlist_track rows
     * remain for the id.
     */
    override suspend fun deletePlaylist(id: Long) = db.transaction {
        it.exec("DELETE FROM `playlist_track` WHERE `playlistId` = ?", id)
        it.exec("DELETE FROM `local_playlist` WHERE `id` = ?", id)
    }

    /**
     * Rewrites only the tracks value of local_playlist; the playlist_track rows stay as they are.
     */
    override suspend fun updatePlaylistTracks(tracks: List<String>, id: Long) =
        db.use { it.exec("UPDATE `local_playlist` SET `tracks` = ? WHERE `id` = ?", tracks, id) }

    /**
     * When a row clashes with an existing one on a unique constraint, OR REPLACE overwrites that
     * row instead of failing.
     */
    override suspend fun insertPlaylistTrack(entry: PlaylistTrackEntry) = db.use {
        it.exec(
            "INSERT OR REPLACE INTO `playlist_track` (`playlistId`, `videoId`, `position`, `inPlaylist`) VALUES (?, ?, ?, ?)",
            entry.playlistId, entry.videoId, entry.position, entry.inPlaylist,
        )
    }

    override suspend fun deletePlaylistTrack(playlistId: Long, videoId: String) =
        db.use { it.exec("DELETE FROM `playlist_track` WHERE `playlistId` = ? AND `videoId` = ?", playlistId, videoId) }

    override suspend fun insertTrack(entity: SetVideoIdEntity) = db.use { setVideoIdAdapter.insert(it, entity) }

    override suspend fun insertGoogleAccount(account: GoogleAccountEntity) =
        db.use { googleAccountAdapter.insert(it, account) }
}
