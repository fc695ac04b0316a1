/*
 * Turns the local library in LibraryDao into change records: each like, follow and favourite, each
 * playlist as a create, its tracks and an order record, and optionally the last year of play
 * history. Building is not read-only: it stores a key for a playlist that lacks one and, with
 * history, gives stale pending plays new keys. The results come back as a list and are not saved
 * by these methods.
 */
package com.belnotor.data.librarysync

import com.belnotor.data.db.LibraryDao
import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.utils.currentDateTime
import com.belnotor.domain.utils.minusDays

class LibraryRecordBuilder(
    private val database: LibraryDao
) {
    /**
     * Builds one record per liked item and per library track, then history only when
     * includeHistory is true. Every record gets a fresh random id, so two calls give different ids
     * for the same data.
     */
    suspend fun buildLibraryActions(
        personalDataId: String,
        includeHistory: Boolean
    ): List<ChangeRecord> {
        val actions = mutableListOf<ChangeRecord>()
        // Each like takes likedAt when set, else addedAt; for example, a song liked with no
        // likedAt but an addedAt is stamped with the addedAt time, and one with neither gets 0.
        database.getLikedSongs().forEach { addAction(actions, personalDataId, "song_like", it.id, "SET", "1", it.likedAt ?: it.addedAt) }
        database.getLikedArtists().forEach { addAction(actions, personalDataId, "artist_follow", it.id, "SET", "1", it.likedAt ?: it.addedAt) }
        database.getLikedAlbums().forEach { addAction(actions, personalDataId, "album_like", it.id, "SET", "1", it.likedAt ?: it.addedAt) }
        database.getLikedPlaylists().forEach { addAction(actions, personalDataId, "playlist_like", it.id, "SET", "1", it.likedAt ?: it.addedAt) }
        database.getFavoritePodcasts().forEach { addAction(actions, personalDataId, "podcast_fav", it.id, "SET", "1", it.likedAt ?: it.addedAt) }
        // A playlist's own date becomes the timestamp of all three of its record kinds.
        database.getPlaylistRecords().forEach { actions += buildPlaylistRecords(it, personalDataId, it.date.toEpochMillisDefault()) }

        // Without history the list ends after likes and playlists, and no pending keys are
        // written.
        if (!includeHistory) return actions
        // The cutoff keeps the current time of day, counted back 365 calendar days in the system
        // zone.
        val cutoff = currentDateTime().minusDays(365)
        // This writes to the database while building, giving each play since the cutoff (the last
        // 365 days) that has no key yet a new random key.
        database.getStalePendingChanges(cutoff).forEach { database.setPendingKey(it.id, randomUuid()) }
        // History records carry timestamp 0, so under isPreferredOver they lose to any record with
        // a nonzero timestamp.
        database.getHistoryIdsSince(cutoff).forEach { actions.add(ChangeRecord(id = randomUuid(), type = "history", key = it, action = "ADD", value = null, timestamp = 0, personal_data_id = personalDataId)) }
        return actions
    }

    /**
     * Returns one lp record, then one lp_track per distinct track entry, then lp_order, all
     * stamped createdAt; it may first store a new key for the playlist.
     */
    suspend fun buildPlaylistRecords(
        track: PlaylistRecord,
        personalDataId: String,
        createdAt: Long
    ): List<ChangeRecord> {
        // A missing key is created once and stored, so later calls reuse it for the same track.
        val key = track.key ?: randomUuid().also { database.updatePlaylistSyncId(track.id, it) }
        return buildList {
            // The create record carries no value; its key alone names the playlist.
            add(createAction(createdAt, personalDataId, "lp", key, "UPSERT", null))
            // distinct yields one record per playlist track key; each record's key is
            // "trackKey|entryKey".
            database.getPlaylistTrackIds(track.id).distinct().forEach { add(createAction(createdAt, personalDataId, "lp_track", "$key|$it", "SET", "1")) }
            // All three kinds share createdAt, so the order added here is the only order between
            // them.
            add(createAction(createdAt, personalDataId, "lp_order", key, "SET", null))
        }
    }

    /**
     * A null createdAt becomes timestamp 0.
     */
    private fun addAction(actions: MutableList<ChangeRecord>, personalDataId: String, type: String, key: String, action: String, value: String, createdAt: kotlinx.datetime.LocalDateTime?) {
        actions += ChangeRecord(id = randomUuid(), type = type, key = key, action = action, value = value, timestamp = createdAt?.toEpochMillisDefault() ?: 0L, personal_data_id = personalDataId)
    }

    /**
     * Unlike addAction, this takes a timestamp already in millis and allows a null value.
     */
    private fun createAction(
        createdAt: Long,
        personalDataId: String,
        type: String,
        key: String,
        action: String,
        value: String?
    ): ChangeRecord =
        ChangeRecord(
            id = randomUuid(),
            type = type,
            key = key,
            action = action,
            value = value,
            timestamp = createdAt,
            personal_data_id = personalDataId
        )
}
