package com.belnotor.data.librarysync

import com.belnotor.common.logging.AppLogger
import com.belnotor.domain.data.model.sync.ChangeItem
import com.belnotor.data.db.LibraryDao
import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Runs library sync passes: builds the local action list and applies an incoming [SyncRequest],
 * answering it with the local changes recorded after the request's cursor.
 */
class LibrarySync(
    private val db: LibraryDao,
    private val stateStore: SyncStateStore,
    private val changeApplier: LibrarySyncApplier,
    private val eventStore: EventRepository,
) {

    /**
     * Runs one full sync pass and stores the resulting action list.
     */
    suspend fun sync() {
        // The device id is awaited before the action list is built from it.
        val localDeviceId = stateStore.awaitDeviceId()
        db.clearPeers()

        val hasPendingEvents = eventStore.hasPendingEvents()

        val actionPlan = recordBuilder.buildLibraryActions(localDeviceId, hasPendingEvents)

        db.insertActions(actionPlan)
    }

    /**
     * Applies the changes carried by [request] and builds the [SyncResponse].
     *
     * [onProgress] is invoked before anything is applied when the request starts at cursor 0 or
     * carries at least one change that asks for it. Events older than [responseTimestamp] are
     * left out of the response.
     */
    suspend fun syncLibrary(
        request: SyncRequest,
        phoneName: String,
        responseTimestamp: Long,
        onProgress: suspend () -> Unit,
    ): SyncResponse {
        val localDeviceId = stateStore.awaitDeviceId()

        // This runs before any change is applied.
        if (request.cursor == 0L || request.changes.any { LibraryMappers.toRecord(it).isRemoval() }) {
            onProgress()
        }

        // These ids are echoed in the response and keep the same changes from being sent back.
        val ackedIds = request.changes.map { it.id }
        val incomingEvents = request.events.associateBy { it.syncId }

        // Ids of playlists deleted locally that an applied change still refers to.
        val playlistsToResend = mutableSetOf<String>()
        // Local records that win over the incoming change and are sent back.
        val keptLocal = mutableListOf<ChangeRecord>()
        // Local playlist ids whose change records are rebuilt after the incoming changes are applied.
        val touchedPlaylistIds = mutableSetOf<Long>()

        val hasEvents = eventStore.hasPendingEvents()

        // Refs are stored before any change is filtered or applied.
        withContext(SyncDispatchers.write) {
            changeApplier.syncRefs(request.refs)
        }
        val sortedChanges = changeApplier.sortChanges(request.changes)

        for (change in sortedChanges) {
            // History changes are skipped entirely when there are no pending events.
            if (change.type == "history" && !hasEvents) continue
            // A change id already stored locally has been applied before and is not applied again.
            if (db.findChangeById(change.id) != null) continue

            val existing = db.findChangeRecord(change.type, change.key)
            // When the local record wins, it is returned to the requester instead of applying the
            // incoming change.
            if (!LibraryMappers.toRecord(change).isPreferredOver(existing)) {
                existing?.let { keptLocal.add(it) }
                continue
            }

            val playlistId = extractPlaylistId(change)
            // This is read before the change is applied, so it reflects the local delete record as
            // it stood before this change.
            val playlistDeleted = playlistId != null && db.findChangeRecord("lp", playlistId)?.op == "DELETE"

            val applied = withContext(SyncDispatchers.write) {
                changeApplier.applyChange(change, incomingEvents, localDeviceId, touchedPlaylistIds)
            }

            // The playlist is reported only if it was deleted locally and still exists after the
            // change was applied.
            if (applied && playlistDeleted) {
                if (db.getPlaylistBySyncId(playlistId!!) != null) {
                    playlistsToResend.add(playlistId)
                }
            }
            if (applied) {
                db.saveChangeRecord(LibraryMappers.toRecord(change))
            } else if (isPlaylistDelete(change)) {
                // A playlist delete that was not applied leaves the local playlist in place; its
                // change records are rebuilt below.
                db.getPlaylistBySyncId(change.key)?.let { touchedPlaylistIds.add(it.id) }
            }
        }

        // Records are rebuilt once per playlist after all changes are applied, however many
        // changes touched it.
        for (playlistId in touchedPlaylistIds) {
            val playlist = db.getPlaylist(playlistId) ?: continue
            for (record in recordBuilder.buildPlaylistRecords(playlist, localDeviceId, currentTimeMillis())) {
                db.saveChangeRecord(record)
            }
        }

        request.settings?.let { eventStore.applySettings(it, phoneName) }

        // Local changes after the request's cursor, at most 500 per pass.
        val outbound = db.getChangesSince(request.cursor, 500)
        // If nothing is newer than the cursor, the cursor is returned unchanged. Example: cursor
        // 40 with 500 rows at seqs 41 to 540 gives 540.
        val nextCursor = outbound.lastOrNull()?.seq ?: request.cursor

        // Skip changes the request just carried and history the requesting device recorded itself.
        val incomingIds = ackedIds.toSet()
        val outgoing = outbound.filter {
            it.id !in incomingIds && (it.type != "history" || it.origin != request.deviceId)
        }
        val outgoingIds = outgoing.map { it.id }.toSet()

        // Local winners already in the outgoing page are not sent twice, and one record kept for
        // several incoming changes appears once.
        val materialized = (outgoing + keptLocal.filter { it.id !in outgoingIds }.distinctBy { it.id })
            .map { LibraryMappers.toWire(it) }

        // Only the resolved changes are used; the ids of changes whose playlist no longer exists
        // are dropped here.
        val (resolved) = resolvePlaylistChanges(materialized)

        val events = if (!hasEvents) {
            emptyMap()
        } else {
            // Events whose timestamp equals the response timestamp are kept.
            fetchHistoryEvents(resolved, localDeviceId).filter { it.value.timestamp >= responseTimestamp }
        }

        // History changes are only sent together with their event.
        val outgoingChanges = resolved.filter { !(it.type == "history" && it.key !in events.keys) }

        // More pages are reported whenever a full page of 500 came back, even if exactly 500
        // changes were left.
        return SyncResponse(
            request.nonce,
            ackedIds,
            outgoingChanges,
            events.values.toList(),
            collectSyncRefs(outgoingChanges, events.values),
            nextCursor,
            outbound.size == 500,
            eventStore.currentSettings(),
            playlistsToResend.toList(),
        )
    }

    private val recordBuilder = LibraryRecordBuilder(db)

    /**
     * Classifies a change as a playlist deletion.
     */
    private fun isPlaylistDelete(change: ChangeWire): Boolean = change.type == "lp" && change.op == "DELETE"

    private fun toPlaylistMeta(item: PlaylistRecord): PlaylistMeta = PlaylistMeta(item.title, item.thumbnail, item.remoteId)

    // Extracts the playlist id from a playlist change; track changes are keyed "playlistId|trackId".
    private fun extractPlaylistId(change: ChangeWire): String? {
        if (change.type == "lp" && change.op == "UPSERT") return change.key
        if (change.type == "lp_order") return change.key
        // A key without '|' yields the whole key.
        if (change.type == "lp_track") return change.key.substringBefore('|')
        return null
    }

    /**
     * Fills playlist changes with the data of their local playlist. Returns the changes and the ids
     * of playlist changes whose local playlist no longer exists (those are left out).
     */
    private suspend fun resolvePlaylistChanges(changes: List<ChangeWire>): Pair<List<ChangeWire>, List<String>> {
        val flat = mutableListOf<ChangeWire>()
        val requestedIds = mutableListOf<String>()
        val prefetched = mutableMapOf<String, PlaylistRecord?>()

        for (change in changes) {
            when (change.type) {
                "lp_track" -> {
                    val playlist = getOrFetchPlaylist(prefetched, change.key.substringBefore('|'))
                    val tracks = playlist?.remoteId
                    // An anchor is resolved only for a track whose value is "1" and only when the
                    // playlist's track list is known.
                    val anchor = if (change.value == "1" && tracks != null) {
                        db.resolveTrackAnchor(change.key.substringAfter('|'), tracks.idFromPlaylistID())
                    } else {
                        null
                    }
                    flat.add(change.copy(meta = playlist?.let { toPlaylistMeta(it) }, setVideoId = anchor))
                }
                "lp", "lp_order" -> {
                    // Playlist changes other than upserts are passed on without local playlist
                    // data.
                    if (change.type == "lp" && change.op != "UPSERT") {
                        flat.add(change)
                        continue
                    }
                    val playlist = getOrFetchPlaylist(prefetched, change.key)
                    if (playlist == null) {
                        // The change is left out and its id returned, since there is no local
                        // playlist to fill it from.
                        requestedIds.add(change.id)
                        continue
                    }
                    val meta = toPlaylistMeta(playlist)
                    if (change.type == "lp") {
                        flat.add(
                            change.copy(value = LibraryMappers.json.encodeToString(PlaylistMeta.serializer(), meta)),
                        )
                    } else {
                        // Track ids keep their first occurrence order with duplicates removed.
                        flat.add(
                            change.copy(
                                value = LibraryMappers.json.encodeToString(
                                    ListSerializer(String.serializer()),
                                    db.getPlaylistTrackIds(playlist.id).distinct(),
                                ),
                                meta = meta,
                            ),
                        )
                    }
                }
                else -> flat.add(change)
            }
        }
        return Pair(flat, requestedIds)
    }

    /**
     * Builds the events for the history changes, keyed by their history key. Rows are looked up in
     * chunks of 400 keys; rows without a device fall back to [localDeviceId].
     */
    private suspend fun fetchHistoryEvents(
        changes: List<ChangeWire>,
        localDeviceId: String,
    ): Map<String, EventWire> {
        val keys = changes.filter { it.type == "history" }.map { it.key }
        if (keys.isEmpty()) return emptyMap()
        // Keys are queried 400 at a time; if several rows share a key, the last one wins.
        val rows = keys.chunked(400).flatMap { db.getHistoryByKeys(it) }
        return rows.associate { row ->
            val key = row.syncId!!
            key to EventWire(
                key,
                row.playedAt.toEpochMillisUtc(),
                row.videoId,
                row.albumBrowseId,
                row.durationSecond,
                row.listenedSecond,
                db.getHistoryArtistIds(row.id),
                row.deviceId ?: localDeviceId,
            )
        }
    }

    /**
     * Looks up the songs, albums, artists, playlists and podcasts referenced by the changes and
     * events, in chunks of 400 ids.
     */
    private suspend fun collectSyncRefs(
        sentChanges: List<ChangeWire>,
        sentEvents: Collection<EventWire>,
    ): SyncRefs {
        val tracks = mutableSetOf<String>()
        val albums = mutableSetOf<String>()
        val artists = mutableSetOf<String>()
        val playlists = mutableSetOf<String>()
        val podcasts = mutableSetOf<String>()

        for (change in sentChanges) {
            when (change.type) {
                "playlist_like" -> playlists.add(change.key)
                "artist_follow" -> artists.add(change.key)
                "song_like" -> tracks.add(change.key)
                "podcast_fav" -> podcasts.add(change.key)
                "album_like" -> albums.add(change.key)
                "lp_track" -> {
                    // Only tracks with value "1" are looked up as references.
                    if (change.value == "1") tracks.add(change.key.substringAfter('|'))
                }
            }
        }

        for (event in sentEvents) {
            tracks.add(event.videoId)
            event.albumBrowseId?.let { albums.add(it) }
            for (artistId in event.artists) artists.add(artistId)
        }

        return SyncRefs(
            tracks.chunked(400).flatMap { db.getSongs(it) }.map { LibraryMappers.toSongRef(it) },
            albums.chunked(400).flatMap { db.getAlbums(it) }.map { LibraryMappers.toAlbumRef(it) },
            artists.chunked(400).flatMap { db.getArtists(it) }.map { LibraryMappers.toArtistRef(it) },
            playlists.chunked(400).flatMap { db.getPlaylists(it) }.map { LibraryMappers.toPlaylistRef(it) },
            podcasts.chunked(400).flatMap { db.getPodcasts(it) }.map { LibraryMappers.toPodcastRef(it) },
        )
    }

    private suspend fun getOrFetchPlaylist(
        cache: MutableMap<String, PlaylistRecord?>,
        playlistId: String,
    ): PlaylistRecord? {
        val cached = cache[playlistId]
        // A cached null looks the same as a missing entry, so a playlist that does not exist
        // locally is queried again on every lookup.
        if (cached != null) return cached
        val fetched = db.getPlaylistBySyncId(playlistId)
        cache[playlistId] = fetched
        return fetched
    }

    // The recorder: one change record per local library change, while paired and outside the
    // sync's own context.

    suspend fun isEnabled(): Boolean {
        // Nothing is recorded while running inside the sync's own context.
        if (coroutineContext[SyncKey] != null) return false
        return stateStore.awaitState().enabled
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
        val playlist = db.getPlaylist(playlistId) ?: return
        val actionBuilder = LibrarySyncer(db)
        val currentState = stateStore.awaitDeviceId()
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
        val playlist = db.getPlaylist(playlistId) ?: return null
        val existing = playlist.syncId
        if (existing != null) return existing
        val newUuid = SyncUtils.generateUuid()
        db.updatePlaylistSyncId(playlistId, newUuid)
        return newUuid
    }

    suspend fun syncPlaylistSongs(videoId: String, playlistIds: String) {
        if (!isEnabled() || playlistIds.isEmpty()) return
        val ids = playlistIds.idFromPlaylistID()
        val playlist = db.findPlaylistByRemoteIds(ids) ?: return
        // Skips tracks not actually in the playlist.
        if (db.countPlaylistTrack(playlist.id, videoId) == 0) return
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
            stateJson = stateStore.awaitDeviceId(),
        )
        uploadRecord(change)
    }

    private suspend fun uploadRecord(change: ChangeItem) {
        try {
            db.saveChangeRecord(change)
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

// Other names for the stored and wire fields that the runner and the recorder read.
private val SyncPrefsState.enabled get() = hasPairing
private val SyncRequest.cursor get() = since
