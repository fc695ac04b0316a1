/*
 * Builds the list of sync change items for the whole local library. buildActions reads each kind
 * of liked or followed row from LibraryDao and adds one SET "1" item per row. It then adds the
 * items that buildPlaylistActions makes for each local playlist and, with withHistory, one history
 * ADD item per recent play. Building also writes to the DAO: a playlist without a syncId gets one
 * stored, and recent plays without a key get one, so later builds reuse those ids. Every item gets
 * a fresh UUID as its own id, so item ids differ between builds.
 */
package com.belnotor.data.librarysync

import com.belnotor.data.db.LibraryDao
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.entities.sync.ChangeItem
import com.belnotor.domain.utils.DateUtils

import kotlinx.datetime.LocalDateTime

/**
 * Produces the full set of change items describing the local library, each tagged with deviceId.
 */
class LibrarySyncer(
    private val dao: LibraryDao,
) {
    /**
     * Output order is songs, artists, albums, playlist likes and podcasts, then each local
     * playlist's items, then history. With withHistory false no history is read and no play gets a
     * key, but playlists may still get a stored syncId.
     */
    suspend fun buildActions(
        deviceId: String,
        withHistory: Boolean,
    ): List<ChangeItem> {
        val actions = mutableListOf<ChangeItem>()

        // A null timestamp becomes 0L, so an undated item loses every timestamp comparison in
        // isNewerThan against a dated one.
        fun addAction(
            type: String,
            key: String,
            operation: String,
            value: String,
            timestamp: LocalDateTime?,
        ) {
            // For example, a liked song with likedAt and addedAt both null gets timestamp 0L,
            // while one liked at a real time gets that time in epoch millis.
            actions.add(
                ChangeItem(
                    id = SyncUtils.generateUuid(),
                    entityType = type,
                    key = key,
                    operation = operation,
                    value = value,
                    timestamp = timestamp?.let { SyncUtils.toEpochMillis(it) } ?: 0L,
                    deviceId = deviceId,
                ),
            )
        }

        dao.getLikedSongs().forEach {
            // likedAt is preferred, and addedAt is used only when the row has no like time.
            addAction("song_like", it.id, "SET", "1", it.likedAt ?: it.addedAt)
        }
        // Artists, albums, saved playlists and podcasts follow the song rule under their own
        // entity type, keyed by the row id.
        dao.getLikedArtists().forEach {
            addAction("artist_follow", it.id, "SET", "1", it.likedAt ?: it.addedAt)
        }
        dao.getLikedAlbums().forEach {
            addAction("album_like", it.id, "SET", "1", it.likedAt ?: it.addedAt)
        }
        dao.getLikedPlaylists().forEach {
            addAction("playlist_like", it.id, "SET", "1", it.likedAt ?: it.addedAt)
        }
        dao.getFavoritePodcasts().forEach {
            addAction("podcast_fav", it.id, "SET", "1", it.likedAt ?: it.addedAt)
        }

        // Every item for one playlist is stamped with its createdAt in epoch millis, whatever
        // later edits the playlist had.
        dao.getPlaylistRecords().forEach { playlist ->
            actions.addAll(buildPlaylistActions(playlist, deviceId, SyncUtils.toEpochMillis(playlist.createdAt)))
        }

        if (withHistory) {
            // Events of the last year
            val cutoff = DateUtils.minusDays(DateUtils.now(), 365)
            // Plays since the cutoff that have no sync key get one first, so getHistoryIdsSince
            // with the same cutoff sends a key for each of them.
            dao.getStalePendingChanges(cutoff).forEach { event ->
                dao.setPendingKey(event.id, SyncUtils.generateUuid())
            }
            // History items carry the play id as key, a null value and timestamp 0L, so only the
            // key tells them apart.
            dao.getHistoryIdsSince(cutoff).forEach { id ->
                actions.add(
                    ChangeItem(
                        id = SyncUtils.generateUuid(),
                        entityType = "history",
                        key = id,
                        operation = "ADD",
                        value = null,
                        timestamp = 0L,
                        deviceId = deviceId,
                    ),
                )
            }
        }

        return actions
    }

    /**
     * Every item produced here carries the same timestamp, which the caller takes from the
     * playlist's creation time.
     */
    suspend fun buildPlaylistActions(
        playlist: PlaylistRecord,
        deviceId: String,
        timestamp: Long,
    ): List<ChangeItem> {
        val actions = mutableListOf<ChangeItem>()
        // Assign and persist a remote id the first time the playlist is synced
        val remoteId = playlist.syncId ?: run {
            val uuid = SyncUtils.generateUuid()
            // The id is stored before any item is built, so a later read of this playlist finds
            // syncId set and reuses it as the key.
            dao.updatePlaylistSyncId(playlist.id, uuid)
            uuid
        }

        // Captures timestamp and deviceId, so only type, key, operation and value vary between
        // this playlist's items.
        fun action(
            type: String,
            key: String,
            operation: String,
            value: String?,
        ) = ChangeItem(
            id = SyncUtils.generateUuid(),
            entityType = type,
            key = key,
            operation = operation,
            value = value,
            timestamp = timestamp,
            deviceId = deviceId,
        )

        // The UPSERT comes first, then the tracks, and lp_order last. With equal timestamps,
        // isNewerThan ranks these by operation kind and then by id.
        actions.add(action("lp", remoteId, "UPSERT", null))
        // distinct() makes a video that appears twice yield one lp_track item. Its key is
        // "remoteId|videoId", for example "r1|v9".
        dao
            .getPlaylistTrackIds(playlist.id)
            .distinct()
            .forEach { videoId ->
                actions.add(action("lp_track", "$remoteId|$videoId", "SET", "1"))
            }
        // For tracks [v1, v2, v1] under remote id r1, this yields four items: UPSERT r1, then
        // r1|v1, then r1|v2, then lp_order r1.
        actions.add(action("lp_order", remoteId, "SET", null))
        return actions
    }
}
