package com.belnotor.data.librarysync

import com.belnotor.data.db.LibraryDao
import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord
import kotlinx.datetime.LocalDateTime

// Other names by which the library sync code calls declared members; each stands for the member
// it returns.

internal val ChangeRecord.kind get() = type
internal val ChangeRecord.entity get() = type
internal val ChangeRecord.op get() = action
internal val ChangeRecord.operation get() = action
internal val ChangeRecord.at get() = timestamp
internal val ChangeRecord.device get() = personal_data_id
internal val ChangeRecord.origin get() = personal_data_id
internal val ChangeWire.type get() = entity
internal val PlaylistMeta.browseId get() = youtubePlaylistId
internal val PlaylistRecord.key get() = syncId
internal val PlaylistRecord.date get() = createdAt

internal suspend fun SyncStateStore.awaitReady() = awaitState()

internal suspend fun SyncStateStore.readStateString() = awaitDeviceId()

internal suspend fun LibraryDao.clear() = clearPeers()

internal suspend fun LibraryDao.insertChange(change: ChangeRecord) = saveChangeRecord(change)

internal suspend fun LibraryDao.insertPendingChange(change: ChangeRecord) = saveChangeRecord(change)

internal suspend fun LibraryDao.findPlaylist(syncId: String) = getPlaylistBySyncId(syncId)

internal suspend fun LibraryDao.findPlaylist(remoteIds: List<String>) = findPlaylistByRemoteIds(remoteIds)

internal suspend fun LibraryDao.countTrackInPlaylist(playlistId: Long, videoId: String) = countPlaylistTrack(playlistId, videoId)

internal suspend fun LibraryDao.getPlaylistTrackKeys(playlistId: Long) = getPlaylistTrackIds(playlistId)

/** Sets the playlist's sync id (the recorder and LibrarySyncer call it the remote id). */
internal suspend fun LibraryDao.setRemoteId(id: Long, syncId: String) = updatePlaylistSyncId(id, syncId)

internal suspend fun LibraryDao.setTrackKey(id: Long, syncId: String) = updatePlaylistSyncId(id, syncId)

internal suspend fun LibraryDao.getPlaylistRecords() = getLibraryTracks()

internal fun SongRef.fromSongRef() = LibraryMappers.toSongEntity(this)

internal fun AlbumRef.fromAlbumRef() = LibraryMappers.toAlbumEntity(this)

internal fun ArtistRef.fromArtistRef() = LibraryMappers.toArtistEntity(this)

internal fun PlaylistRef.fromPlaylistRef() = LibraryMappers.toPlaylistEntity(this)

internal fun PodcastRef.fromPodcastRef() = LibraryMappers.toPodcastEntity(this)

internal fun getSyncJson() = LibraryMappers.json

internal object TimeUtil {
    fun generateUuid() = randomUuid()
}

/** Candidate ids of a YouTube playlist id: the id and its "VL" browse form. */
internal object IdListCodec {
    fun parse(playlistIds: String) = playlistIds.idFromPlaylistID()
}

internal object TrackIdParser {
    fun parse(playlistId: String) = playlistId.idFromPlaylistID()
}

/** The sync rules under the runner's names. */
internal object SyncRules {
    fun incomingWins(incoming: ChangeRecord, local: ChangeRecord?) = incoming.isPreferredOver(local)

    /** A removal asks for a backup before anything is applied. */
    fun shouldNotify(change: ChangeRecord) = change.isRemoval()

    fun nowMillis() = currentTimeMillis()

    fun parseTimestamp(dateTime: LocalDateTime) = dateTime.toEpochMillisUtc()
}

internal suspend fun LibrarySyncApplier.saveRefs(refs: SyncRefs) = syncRefs(refs)

internal fun LibrarySyncApplier.filterChanges(changes: List<ChangeWire>) = sortChanges(changes)
