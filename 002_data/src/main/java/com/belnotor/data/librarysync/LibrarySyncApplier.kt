package com.belnotor.data.librarysync

import com.belnotor.common.logging.AppLogger
import com.belnotor.data.db.LibraryDao
import com.belnotor.data.db.dao.PlaylistDao
import com.belnotor.domain.utils.DateUtils
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.model.PlaylistTrackEntry
import com.belnotor.domain.data.entities.SetVideoIdEntity
import com.belnotor.domain.data.model.history.EventRecord
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import java.util.concurrent.CancellationException

/**
 * Applies server-delivered library changes to the local database.
 * An unknown change kind is logged and reported as not applied.
 */
class LibrarySyncApplier(
    private val db: LibraryDao,
    private val playlistDao: PlaylistDao,
) {
    /** Upserts every referenced song, album, artist, playlist and podcast. */
    suspend fun syncRefs(refs: SyncRefs) {
        refs.songs.forEach { db.upsertSong(LibraryMappers.toSongEntity(it)) }
        refs.albums.forEach { db.upsertAlbum(LibraryMappers.toAlbumEntity(it)) }
        refs.artists.forEach { db.upsertArtist(LibraryMappers.toArtistEntity(it)) }
        refs.playlists.forEach { db.upsertPlaylist(LibraryMappers.toPlaylistEntity(it)) }
        refs.podcasts.forEach { db.upsertPodcast(LibraryMappers.toPodcastEntity(it)) }
    }

    /**
     * Orders pulled changes before they hit the local DB:
     *  - playlist upserts first;
     *  - then all other changes;
     *  - then playlist order changes;
     *  - playlist deletes last.
     * Within a tier changes are ordered by time. The sort is stable.
     */
    fun sortChanges(changes: List<ChangeWire>): List<ChangeWire> = changes.sortedWith(
        compareBy({ priority(it) }, { it.at }),
    )

    /**
     * Upserting playlists first lets track and order changes find their playlist. Order changes
     * run after track adds and removals, and deletes run last so that no later change recreates a
     * deleted playlist.
     */
    private fun priority(change: ChangeWire): Int = when {
        change.entity == "lp" && change.op == "UPSERT" -> 0
        change.entity == "lp_order" -> 2
        change.entity == "lp" && change.op == "DELETE" -> 3
        else -> 1
    }

    /** Returns true when the change was applied, false when it was not
     * applied or applying it failed. */
    suspend fun applyChange(
        change: ChangeWire,
        events: Map<String, EventWire>,
        myDevice: String,
        touchedPlaylists: MutableSet<Long>,
    ): Boolean {
        return try {
            // A value of "1" turns the flag on and stamps it with the change time. Any other value
            // turns it off and clears the time.
            val on = change.value == "1"
            val at = if (on) SyncUtils.fromEpochMillis(change.at) else null
            when (change.entity) {
                "song_like" -> { db.setSongLiked(change.key, on, at); true }
                "album_like" -> { db.setAlbumLiked(change.key, on, at); true }
                "podcast_fav" -> { db.setPodcastFavorite(change.key, on, at); true }
                "artist_follow" -> { db.setArtistFollowed(change.key, on, at); true }
                "playlist_like" -> { db.setPlaylistLiked(change.key, on, at); true }
                "lp_track" -> applyTrackChange(change, on, touchedPlaylists)
                "lp_order" -> applyPlaylistTracks(change, touchedPlaylists)
                "lp" -> if (change.op == "DELETE") {
                    applyPlaylistDelete(change)
                } else {
                    applyPlaylistChange(change, touchedPlaylists)
                }
                "history" -> {
                    val event = events[change.key]
                    // A history change without its event payload is not applied.
                    if (event == null) false else applyHistory(event, myDevice)
                }
                else -> {
                    AppLogger.warn("LibrarySync", "unknown change kind ${change.entity}")
                    false
                }
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppLogger.error("LibrarySync", "apply ${change.entity} failed", e)
            false
        }
    }

    private suspend fun applyPlaylistChange(
        change: ChangeWire,
        touchedPlaylists: MutableSet<Long>,
    ): Boolean {
        // A change without a value is not applied.
        val meta = change.value?.let { LibraryMappers.json.decodeFromString(PlaylistMeta.serializer(), it) }
            ?: return false
        val local = db.getPlaylistBySyncId(change.key)
        if (local == null) {
            resolvePlaylist(change.key, meta, touchedPlaylists)
            return true
        }
        db.updatePlaylistInfo(local.id, meta.title, meta.thumbnail)
        db.updatePlaylistRemoteId(local.id, meta.browseId, syncStateFor(meta.browseId))
        return true
    }

    private suspend fun applyPlaylistDelete(change: ChangeWire): Boolean {
        // A playlist that is already gone counts as deleted.
        val playlist = db.getPlaylistBySyncId(change.key) ?: return true
        // A local change under this playlist newer than the delete keeps the playlist.
        val readdAt = db.getLatestChangeAt(change.key, "${change.key}|")
        // The comparison is strict, so a local change at the same instant as the delete does not
        // keep the playlist. Returning false reports the delete as not applied.
        if (readdAt != null && readdAt > change.at) return false
        playlistDao.deletePlaylist(playlist.id)
        return true
    }

    /**
     * Reorders the playlist: tracks of the incoming order that exist locally
     * come first, in that order, followed by local tracks the incoming order
     * does not contain.
     */
    private suspend fun applyPlaylistTracks(
        change: ChangeWire,
        touchedPlaylists: MutableSet<Long>,
    ): Boolean {
        val order = change.value?.let {
            LibraryMappers.json.decodeFromString(ListSerializer(String.serializer()), it)
        } ?: return false
        val playlist = resolveLocalPlaylist(change.key, change, touchedPlaylists) ?: return false
        val current = db.getPlaylistTrackIds(playlist.id)
        val known = current.toSet()
        val resolved = order.filter { it in known }.distinct()
        val appended = current.filterNot { it in resolved.toSet() }
        val finalOrder = resolved + appended
        // Example: current [a, b, c] and incoming [c, x, a, c] give [c, a] + [b] = [c, a, b]. The
        // unknown x and the duplicate c are dropped. When the result equals the current order,
        // nothing is written.
        if (finalOrder == current) return true
        finalOrder.forEachIndexed { index, videoId ->
            db.updateTrackPosition(playlist.id, videoId, index)
        }
        playlistDao.updatePlaylistTracks(finalOrder, playlist.id)
        return true
    }

    private suspend fun resolveLocalPlaylist(
        syncId: String,
        change: ChangeWire,
        touchedPlaylists: MutableSet<Long>,
    ): PlaylistRecord? {
        db.getPlaylistBySyncId(syncId)?.let { return it }
        val meta = change.meta ?: return null
        // A delete recorded at or after this change wins over recreating the playlist.
        val delete = db.findChangeRecord("lp", syncId)
        // The comparison is inclusive, so a pending delete at the same instant as this change
        // still prevents recreating the playlist.
        if (delete != null && delete.op == "DELETE" && delete.at >= change.at) return null
        return resolvePlaylist(syncId, meta, touchedPlaylists)
    }

    /**
     * Finds or creates the local playlist for a sync id: an existing local
     * playlist with the same remote id takes over the sync id, otherwise a
     * new playlist is inserted. Taken-over playlists are added to
     * touchedPlaylists.
     */
    private suspend fun resolvePlaylist(
        syncId: String,
        meta: PlaylistMeta,
        touchedPlaylists: MutableSet<Long>,
    ): PlaylistRecord? {
        db.getPlaylistBySyncId(syncId)?.let { return it }
        val remote = meta.browseId
        val existing = if (remote == null) null else db.findPlaylistByRemoteIds(remote.idFromPlaylistID())
        if (existing == null) {
            playlistDao.insertPlaylist(
                PlaylistRecord(
                    title = meta.title,
                    thumbnail = meta.thumbnail,
                    remoteId = meta.browseId,
                    syncState = syncStateFor(meta.browseId),
                    tracks = emptyList(),
                    syncId = syncId,
                ),
            )
            // The playlist is read back by sync id to get the record with its stored id.
            return db.getPlaylistBySyncId(syncId)
        }
        // The playlist's pending changes under its old sync id are dropped, covering both the
        // playlist key and its "syncId|" track keys, before it takes the incoming sync id.
        existing.syncId?.let {
            db.deletePendingChanges(it, "${it}|")
        }
        db.updatePlaylistSyncId(existing.id, syncId)
        db.updatePlaylistInfo(existing.id, meta.title, meta.thumbnail)
        touchedPlaylists += existing.id
        return db.getPlaylistBySyncId(syncId)
    }

    /**
     * Stores one play event with its artists unless an event with the same
     * sync id already exists. The event's device is kept only when it is not
     * this device.
     */
    private suspend fun applyHistory(
        event: EventWire,
        myDevice: String,
    ): Boolean {
        // An event whose sync id is already stored is skipped and reported as not applied.
        if (db.countEventsBySyncId(event.syncId) > 0) return false
        val at = SyncUtils.fromEpochMillisAtUtc(event.timestamp)
        val record = EventRecord(
            playedAt = at,
            videoId = event.videoId,
            albumBrowseId = event.albumBrowseId,
            durationSecond = event.durationSecond,
            listenedSecond = event.listenedSecond,
            syncId = event.syncId,
            deviceId = event.device.takeUnless { it == myDevice },
        )
        db.insertEvent(record, event.artists)
        return true
    }

    /**
     * The sync state is 2 when a remote id is present and 0 otherwise.
     */
    private fun syncStateFor(value: String?): Int = if (value != null) 2 else 0

    private suspend fun applyTrackChange(
        change: ChangeWire,
        on: Boolean,
        touchedPlaylists: MutableSet<Long>,
    ): Boolean {
        // The key has the form "playlistSyncId|videoId". Without a '|', both parts are the whole
        // key.
        val playlistSyncId = change.key.substringBefore('|')
        val videoId = change.key.substringAfter('|')
        val playlist = if (on) {
            resolveLocalPlaylist(playlistSyncId, change, touchedPlaylists)
        } else {
            db.getPlaylistBySyncId(playlistSyncId)
        } ?: return !on
        val existing = db.countPlaylistTrack(playlist.id, videoId) > 0
        if (on && !existing) {
            // The new track goes after the current last position. For example, a maximum of 4
            // gives position 5.
            val position = db.getMaxTrackPosition(playlist.id) + 1
            playlistDao.insertPlaylistTrack(
                PlaylistTrackEntry(
                    playlistId = playlist.id,
                    videoId = videoId,
                    position = position,
                    inPlaylist = DateUtils.now(),
                ),
            )
            // The track list comes from the record read before the insert, with the new video id
            // appended.
            playlistDao.updatePlaylistTracks((playlist.tracks ?: emptyList()) + videoId, playlist.id)
        }
        // Stores the track's set video id for the playlist's remote id.
        val remoteId = playlist.remoteId
        val setVideoId = change.setVideoId
        if (on && remoteId != null && setVideoId != null) {
            playlistDao.insertTrack(
                SetVideoIdEntity(
                    videoId = videoId,
                    setVideoId = setVideoId,
                    youtubePlaylistId = remoteId,
                ),
            )
        }
        // Only a removal of a track that is present goes on to delete it. An add, or a removal of
        // an absent track, is already done.
        if (on || !existing) return true
        playlistDao.deletePlaylistTrack(playlist.id, videoId)
        val tracks = (playlist.tracks ?: emptyList()).filter { it != videoId }
        playlistDao.updatePlaylistTracks(tracks, playlist.id)
        return true
    }
}
