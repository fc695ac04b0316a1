package com.belnotor.data.librarysync

import com.belnotor.common.logging.AppLogger
import com.belnotor.data.db.SyncDao
import com.belnotor.domain.data.model.sync.ChangeItem
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class LibrarySync(
    private val dao: SyncDao,
    private val api: LibrarySyncStore,
) {
    suspend fun isEnabled(): Boolean {
        // Nothing is recorded while running inside the sync's own context.
        if (coroutineContext[SyncKey] != null) return false
        return api.awaitReady().enabled
    }

    suspend fun setPreference(key: String, value: String, ts: Boolean) {
        syncRecord(kind = key, id = value, op = "SET", value = if (ts) "1" else "0")
    }

    suspend fun syncPlaylist(playlistId: Long) {
        if (!isEnabled()) return
        // Checked before getRemoteId, which writes a UUID, so no remote id is assigned while sync
        // is disabled.
        val uuid = getRemoteId(playlistId) ?: return
        syncRecord("lp", uuid, "UPSERT", null)
    }

    suspend fun deletePlaylist(uuid: String) {
        syncRecord("lp", uuid, "DELETE", null)
    }

    suspend fun syncTrack(playlistId: Long, videoId: String, ts: Boolean) {
        if (!isEnabled()) return
        val uuid = getRemoteId(playlistId) ?: return
        // The id joins playlist uuid and videoId with "|"; a track change also marks the playlist
        // order as changed.
        syncRecord("lp_track", "$uuid|$videoId", "SET", if (ts) "1" else "0")
        syncRecord("lp_order", uuid, "SET", null)
    }

    suspend fun addHistory(videoId: String) {
        syncRecord("history", videoId, "ADD", null)
    }

    suspend fun syncOrder(playlistId: Long) {
        if (!isEnabled()) return
        val uuid = getRemoteId(playlistId) ?: return
        syncRecord("lp_order", uuid, "SET", null)
    }

    suspend fun syncLibraryItems(playlistId: Long) {
        if (!isEnabled()) return
        val playlist = dao.getPlaylist(playlistId) ?: return
        val actionBuilder = LibrarySyncer(dao)
        val currentState = api.readStateString()
        val now = SyncUtils.nowMillis()
        val actions = actionBuilder.buildPlaylistActions(playlist, currentState, now)
        for (action in actions) {
            uploadRecord(action)
        }
    }

    /**
     * Assigns and stores a new UUID on first use, so later calls return the same id; null when the
     * playlist does not exist.
     */
    suspend fun getRemoteId(playlistId: Long): String? {
        val playlist = dao.getPlaylist(playlistId) ?: return null
        val existing = playlist.remoteId
        if (existing != null) return existing
        val newUuid = SyncUtils.generateUuid()
        dao.setRemoteId(playlistId, newUuid)
        return newUuid
    }

    suspend fun syncPlaylistSongs(videoId: String, playlistIds: String) {
        if (!isEnabled() || playlistIds.isEmpty()) return
        val ids = IdListCodec.parse(playlistIds)
        val playlist = dao.findPlaylist(ids) ?: return
        // Skips tracks not actually in the playlist.
        if (dao.countTrackInPlaylist(playlist.id, videoId) == 0) return
        val uuid = getRemoteId(playlist.id) ?: return
        syncRecord("lp_track", "$uuid|$videoId", "SET", "1")
    }

    private suspend fun syncRecord(kind: String, id: String, op: String, value: String?) {
        // Methods that skip the early check rely on this one.
        if (!isEnabled()) return
        val change = ChangeItem(
            clientRecordId = SyncUtils.generateUuid(),
            kind = kind,
            id = id,
            op = op,
            value = value,
            clientTs = SyncUtils.nowMillis(),
            stateJson = api.readStateString(),
        )
        uploadRecord(change)
    }

    private suspend fun uploadRecord(change: ChangeItem) {
        try {
            val params = api.awaitReady().params
            // Empty params insert the change directly; otherwise it is stored as pending.
            if (params.isEmpty()) {
                dao.insertChange(change)
            } else {
                dao.insertPendingChange(change)
            }
        } catch (e: Exception) {
            // Coroutine cancellation must propagate, so it is rethrown before the catch-all logs
            // and swallows other failures.
            if (e is CancellationException) throw e
            // Record failures are logged rather than thrown, so the caller's library change still
            // completes.
            AppLogger.error("LibrarySync", "record ${change.kind} failed", e)
        }
    }
}
