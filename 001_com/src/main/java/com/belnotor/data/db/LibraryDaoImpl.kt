/*
 * Implements every LibraryDao call as hand-written SQL run through MusicDatabase.use, which queues
 * all callers on the one connection, or through transaction where several rows must land together.
 * Arguments are bound as parameters by the SqlRows helpers, and results are read back column by
 * column with Row, so each SELECT column list and its reader must stay in the same order. RefTable
 * describes each ref table once and drives both the upsert statement and the read-back of song,
 * album, artist, playlist and podcast rows. The like setters and getters share one LIKES map of
 * key, flag and time columns.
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

/** [LibraryDao] over the tables of [MusicDatabase]. */
internal class LibraryDaoImpl(private val db: MusicDatabase) : LibraryDao {

    // ---- Change log (`sync_change`, ordered by `seq`) ----

    override suspend fun clearPeers() = db.use { it.exec("DELETE FROM `sync_change`") }

    /**
     * All inserts share one transaction, so a failing record also rolls back the ones before it.
     * Each insert goes through insertChange, whose INSERT OR REPLACE leaves seq unset, so SQLite
     * assigns the next one. When the id is already stored, the old row is deleted first, so a
     * re-saved record moves to the end of the seq order and getChangesSince returns it again.
     */
    override suspend fun insertActions(actions: List<ChangeRecord>) =
        db.transaction { conn -> actions.forEach { conn.insertChange(it) } }

    /**
     * Writes one record outside any transaction, with the same replace-and-renumber rule as
     * insertActions.
     */
    override suspend fun saveChangeRecord(record: ChangeRecord) = db.use { it.insertChange(record) }

    override suspend fun findChangeById(id: String): ChangeRecord? =
        db.use { it.query("SELECT $CHANGE FROM `sync_change` WHERE `id` = ?", id, read = ::change).firstOrNull() }

    /**
     * "Newest" means the highest seq, which is the latest record inserted or replaced, not the
     * record with the largest timestamp.
     */
    override suspend fun findChangeRecord(type: String, key: String): ChangeRecord? = db.use {
        it.query(
            "SELECT $CHANGE FROM `sync_change` WHERE `type` = ? AND `key` = ? ORDER BY `seq` DESC LIMIT 1",
            type, key, read = ::change,
        ).firstOrNull()
    }

    /**
     * This pages through the log: pass the seq of the last record already handled. With seq 1 to 5
     * stored, getChangesSince(2, 2) returns seq 3 and 4, and the next call with 4 returns seq 5.
     */
    override suspend fun getChangesSince(seq: Long, limit: Int): List<ChangeRecord> = db.use {
        it.query("SELECT $CHANGE FROM `sync_change` WHERE `seq` > ? ORDER BY `seq` LIMIT ?", seq, limit, read = ::change)
    }

    /**
     * KEY_OR_PREFIX binds keyPrefix twice, once for its length and once for the comparison. MAX
     * over no matching rows still yields one row holding NULL, so longOrNull turns the no-match
     * case into null rather than an empty list.
     */
    override suspend fun getLatestChangeAt(key: String, keyPrefix: String): Long? = db.use {
        it.query("SELECT MAX(`timestamp`) FROM `sync_change` WHERE $KEY_OR_PREFIX", key, keyPrefix, keyPrefix) { r ->
            r.longOrNull()
        }.firstOrNull()
    }

    /**
     * Removes every change-log row that passes the same key-or-prefix test as getLatestChangeAt,
     * whatever its type or action.
     */
    override suspend fun deletePendingChanges(key: String, keyPrefix: String) =
        db.use { it.exec("DELETE FROM `sync_change` WHERE $KEY_OR_PREFIX", key, keyPrefix, keyPrefix) }

    // ---- Local playlists (`local_playlist`, `playlist_track`, `set_video_id`) ----

    override suspend fun getPlaylist(id: Long): PlaylistRecord? = playlistWhere("`id` = ?", id)

    /**
     * syncId is UNIQUE in local_playlist, so at most one row matches.
     */
    override suspend fun getPlaylistBySyncId(syncId: String): PlaylistRecord? = playlistWhere("`syncId` = ?", syncId)

    /**
     * The ORDER BY goes inside the where text because playlistWhere appends LIMIT 1 after it. When
     * several rows carry one of the remote ids, the one with the lowest local id wins.
     */
    override suspend fun findPlaylistByRemoteIds(remoteIds: List<String>): PlaylistRecord? =
        playlistWhere("`remoteId` IN (${placeholders(remoteIds.size)}) ORDER BY `id`", *remoteIds.toTypedArray())

    /**
     * Returns every local playlist, oldest id first, read in the same column order as
     * playlistWhere.
     */
    override suspend fun getPlaylistRecords(): List<PlaylistRecord> =
        db.use { it.query("SELECT $LOCAL_PLAYLIST FROM `local_playlist` ORDER BY `id`", read = ::playlistRecord) }

    override suspend fun updatePlaylistSyncId(id: Long, syncId: String) =
        db.use { it.exec("UPDATE `local_playlist` SET `syncId` = ? WHERE `id` = ?", syncId, id) }

    /**
     * A null thumbnail is written as NULL and clears the stored one.
     */
    override suspend fun updatePlaylistInfo(id: Long, title: String, thumbnail: String?) =
        db.use { it.exec("UPDATE `local_playlist` SET `title` = ?, `thumbnail` = ? WHERE `id` = ?", title, thumbnail, id) }

    override suspend fun updatePlaylistRemoteId(id: Long, remoteId: String?, syncState: Int) =
        db.use { it.exec("UPDATE `local_playlist` SET `remoteId` = ?, `syncState` = ? WHERE `id` = ?", remoteId, syncState, id) }

    override suspend fun getPlaylistTrackIds(playlistId: Long): List<String> = db.use {
        it.query("SELECT `videoId` FROM `playlist_track` WHERE `playlistId` = ? ORDER BY `position`", playlistId) { r -> r.text() }
    }

    /**
     * COUNT always yields one row, so first() cannot fail. With the primary key on (playlistId,
     * videoId), the count is 0 or 1.
     */
    override suspend fun countPlaylistTrack(playlistId: Long, videoId: String): Int = db.use {
        it.query("SELECT COUNT(*) FROM `playlist_track` WHERE `playlistId` = ? AND `videoId` = ?", playlistId, videoId) { r ->
            r.int()
        }.first()
    }

    /**
     * COALESCE turns the NULL that MAX gives over no rows into -1, so max + 1 is always the next
     * free slot. That is 0 for an empty playlist and 3 when positions 0 to 2 are used.
     */
    override suspend fun getMaxTrackPosition(playlistId: Long): Int = db.use {
        it.query("SELECT COALESCE(MAX(`position`), -1) FROM `playlist_track` WHERE `playlistId` = ?", playlistId) { r ->
            r.int()
        }.first()
    }

    /**
     * Changes one track's position only. Position is part of no key, so a position shared with
     * another track of the playlist is not rejected.
     */
    override suspend fun updateTrackPosition(playlistId: Long, videoId: String, position: Int) = db.use {
        it.exec("UPDATE `playlist_track` SET `position` = ? WHERE `playlistId` = ? AND `videoId` = ?", position, playlistId, videoId)
    }

    /**
     * One placeholder is bound for videoId, then one per playlist id, matching the argument
     * spread. Rows whose setVideoId is NULL are skipped and the first non-null one wins. No ORDER
     * BY is given, so when several playlists match, the chosen row follows SQLite's scan order.
     */
    override suspend fun resolveTrackAnchor(videoId: String, playlistIds: List<String>): String? = db.use {
        it.query(
            "SELECT `setVideoId` FROM `set_video_id` WHERE `videoId` = ? AND `youtubePlaylistId` IN (${placeholders(playlistIds.size)})",
            videoId, *playlistIds.toTypedArray(),
        ) { r -> r.textOrNull() }.firstOrNull { v -> v != null }
    }

    // ---- Likes, follows and favourites ----

    override suspend fun setSongLiked(key: String, on: Boolean, at: LocalDateTime?) = setFlag("song", key, on, at)
    /**
     * All five setters pass a table name to setFlag, which picks the key, flag and time columns
     * from LIKES. The time lands in bookmarkedAt for albums, followedAt for artists and favoriteAt
     * for podcasts.
     */
    override suspend fun setAlbumLiked(key: String, on: Boolean, at: LocalDateTime?) = setFlag("album", key, on, at)
    override suspend fun setPodcastFavorite(key: String, on: Boolean, at: LocalDateTime?) = setFlag("podcast", key, on, at)
    override suspend fun setArtistFollowed(key: String, on: Boolean, at: LocalDateTime?) = setFlag("artist", key, on, at)
    override suspend fun setPlaylistLiked(key: String, on: Boolean, at: LocalDateTime?) = setFlag("playlist", key, on, at)

    /**
     * Each getter reads the rows of one table whose flag column is 1.
     */
    override suspend fun getLikedSongs(): List<LikedItem> = liked("song")
    override suspend fun getLikedArtists(): List<LikedItem> = liked("artist")
    override suspend fun getLikedAlbums(): List<LikedItem> = liked("album")
    override suspend fun getLikedPlaylists(): List<LikedItem> = liked("playlist")
    override suspend fun getFavoritePodcasts(): List<LikedItem> = liked("podcast")

    // ---- Refs ----

    override suspend fun upsertSong(song: Song) = upsert(
        SONG,
        song.run {
            // Values follow SONG.refs and then SONG.local exactly. They are bound by position, so
            // a reordered or missing field shifts every column after it.
            listOf(
                videoId, albumId, albumName, artistId, artistName, duration, durationSeconds, isAvailable, isVideo,
                isExplicit, localPlaylistId, musicVideoType, title, thumbnails,
                pathsMap, videoUri, memoryId, customThumbUrl, updatedAt, liked, likedAt, addedAt,
            )
        },
    )

    override suspend fun upsertAlbum(album: Album) = upsert(
        ALBUM,
        album.run {
            // Same rule as upsertSong, against the order of ALBUM.refs and then ALBUM.local.
            listOf(
                browseId, artistId, artistName, description, duration, playlistId, durationSeconds, thumbnails, title,
                songCount, tracks, type, year, updatedAt, otherVersion, bookmarkedAt, liked, addedAt,
            )
        },
    )

    /**
     * Three ref values followed by four local values, in ARTIST order.
     */
    override suspend fun upsertArtist(artist: Artist) = upsert(
        ARTIST,
        artist.run { listOf(channelId, name, thumbnails, followedAt, updatedAt, followed, addedAt) },
    )

    override suspend fun upsertPlaylist(playlist: Playlist) = upsert(
        PLAYLIST,
        playlist.run {
            // Follows PLAYLIST order, with autoSync and backgroundPlay in the local part.
            listOf(
                id, author, description, duration, durationSeconds, privacy, thumbnails, title, trackCount, tracks, year,
                updatedAt, autoSync, backgroundPlay, liked, likedAt, addedAt,
            )
        },
    )

    override suspend fun upsertPodcast(podcast: Podcast) = upsert(
        PODCAST,
        podcast.run {
            // Follows PODCAST order; listEpisodes is a list and is bound as JSON text.
            listOf(
                podcastId, title, authorId, authorName, authorThumbnail, description, thumbnail, listEpisodes,
                updatedAt, favorite, favoriteAt, addedAt,
            )
        },
    )

    /**
     * Reads columns in SONG order. artistId and artistName are JSON lists decoded by listOrNull,
     * the three availability flags go through bool, and updatedAt is the only non-null date.
     */
    override suspend fun getSongs(ids: List<String>): List<Song> = byIds(SONG, ids) { r ->
        Song(
            r.text(), r.textOrNull(), r.textOrNull(), r.listOrNull(), r.listOrNull(), r.textOrNull(), r.intOrNull(),
            r.bool(), r.bool(), r.bool(), r.longOrNull(), r.textOrNull(), r.text(), r.textOrNull(),
            r.textOrNull(), r.textOrNull(), r.textOrNull(), r.textOrNull(), r.date(), r.bool(), r.dateOrNull(), r.dateOrNull(),
        )
    }

    /**
     * Reads columns in ALBUM order. artistId, artistName and tracks are JSON lists, and
     * bookmarkedAt sits before liked, as in the table.
     */
    override suspend fun getAlbums(ids: List<String>): List<Album> = byIds(ALBUM, ids) { r ->
        Album(
            r.text(), r.listOrNull(), r.listOrNull(), r.textOrNull(), r.textOrNull(), r.textOrNull(), r.intOrNull(),
            r.textOrNull(), r.text(), r.intOrNull(), r.listOrNull(), r.textOrNull(), r.textOrNull(),
            r.date(), r.textOrNull(), r.dateOrNull(), r.bool(), r.dateOrNull(),
        )
    }

    /**
     * Reads columns in ARTIST order; channelId and name are the non-null texts.
     */
    override suspend fun getArtists(ids: List<String>): List<Artist> = byIds(ARTIST, ids) { r ->
        Artist(r.text(), r.text(), r.textOrNull(), r.dateOrNull(), r.date(), r.bool(), r.dateOrNull())
    }

    /**
     * Reads columns in PLAYLIST order. autoSync and backgroundPlay go through boolOrNull, so a
     * NULL stays distinct from false.
     */
    override suspend fun getPlaylists(ids: List<String>): List<Playlist> = byIds(PLAYLIST, ids) { r ->
        Playlist(
            r.text(), r.textOrNull(), r.textOrNull(), r.textOrNull(), r.intOrNull(), r.textOrNull(), r.textOrNull(),
            r.text(), r.intOrNull(), r.listOrNull(), r.textOrNull(),
            r.date(), r.boolOrNull(), r.boolOrNull(), r.bool(), r.dateOrNull(), r.dateOrNull(),
        )
    }

    /**
     * Reads columns in PODCAST order. listEpisodes is read with list(), so it must hold a JSON
     * array.
     */
    override suspend fun getPodcasts(ids: List<String>): List<Podcast> = byIds(PODCAST, ids) { r ->
        Podcast(
            r.text(), r.text(), r.text(), r.text(), r.textOrNull(), r.textOrNull(), r.textOrNull(), r.list(),
            r.date(), r.bool(), r.dateOrNull(), r.dateOrNull(),
        )
    }

    // ---- Listening history (`history`, `history_artist`) ----

    override suspend fun countEventsBySyncId(syncId: String): Int = db.use {
        // COUNT always yields one row, so first() cannot fail.
        it.query("SELECT COUNT(*) FROM `history` WHERE `syncId` = ?", syncId) { r -> r.int() }.first()
    }

    /**
     * The history row and its artist rows commit together or not at all.
     */
    override suspend fun insertEvent(event: EventRecord, artistIds: List<String>) = db.transaction { conn ->
        event.run {
            // An id of 0 is bound as NULL, so the AUTOINCREMENT key assigns a fresh id. Any other
            // id is inserted as given.
            conn.exec(
                "INSERT INTO `history` ($HISTORY) VALUES (${placeholders(8)})",
                id.takeIf { it != 0L }, playedAt, videoId, albumBrowseId, durationSecond, listenedSecond, syncId, deviceId,
            )
        }
        // last_insert_rowid is per connection, and this runs on the one locked connection inside
        // the transaction. It therefore returns the id just used, whether that id was assigned or
        // given.
        val eventId = conn.query("SELECT last_insert_rowid()") { r -> r.long() }.first()
        // One artist row is written per id, in list order, and duplicates are stored twice.
        // getHistoryArtistIds reads them back by rowid, and new rows get larger rowids, so the
        // order survives.
        artistIds.forEach { conn.exec("INSERT INTO `history_artist` (`eventId`, `artistId`) VALUES (?, ?)", eventId, it) }
    }

    /**
     * Returns the plays in id order, because historyWhere always sorts by id.
     */
    override suspend fun getHistoryByKeys(syncIds: List<String>): List<EventRecord> =
        historyWhere("`syncId` IN (${placeholders(syncIds.size)})", *syncIds.toTypedArray())

    override suspend fun getHistoryArtistIds(eventId: Long): List<String> = db.use {
        // ORDER BY rowid returns the artists in the order insertEvent added them.
        it.query("SELECT `artistId` FROM `history_artist` WHERE `eventId` = ? ORDER BY rowid", eventId) { r -> r.text() }
    }

    /** Plays since [cutoff] without a sync key: [getHistoryIdsSince] sends the keys they are given. */
    override suspend fun getStalePendingChanges(cutoff: LocalDateTime): List<EventRecord> =
        historyWhere("`playedAt` >= ? AND `syncId` IS NULL", cutoff)

    /**
     * Sets the key on one play, found by its row id. The play then drops out of
     * getStalePendingChanges, since that query only lists rows with a NULL syncId.
     */
    override suspend fun setPendingKey(eventId: Long, syncId: String) =
        db.use { it.exec("UPDATE `history` SET `syncId` = ? WHERE `id` = ?", syncId, eventId) }

    override suspend fun getHistoryIdsSince(cutoff: LocalDateTime): List<String> = db.use {
        // Sorted by playedAt, with id as the tie-break for plays at the same time. The IS NOT NULL
        // filter lets text() read syncId without a null check.
        it.query(
            "SELECT `syncId` FROM `history` WHERE `playedAt` >= ? AND `syncId` IS NOT NULL ORDER BY `playedAt`, `id`",
            cutoff,
        ) { r -> r.text() }
    }

    // ---- Helpers ----

    private fun androidx.sqlite.SQLiteConnection.insertChange(r: ChangeRecord) = exec(
        "INSERT OR REPLACE INTO `sync_change` (`id`, `type`, `key`, `action`, `value`, `timestamp`, `personal_data_id`) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?)",
        r.id, r.type, r.key, r.action, r.value, r.timestamp, r.personal_data_id,
    )

    /**
     * Reads the eight CHANGE columns in order, seq last; value is the only nullable one.
     */
    private fun change(r: Row) = ChangeRecord(r.text(), r.text(), r.text(), r.text(), r.textOrNull(), r.long(), r.text(), r.long())

    /**
     * Reads in LOCAL_PLAYLIST order. tracks is a JSON list, and createdAt must parse as a date.
     */
    private fun playlistRecord(r: Row) = PlaylistRecord(
        r.long(), r.text(), r.textOrNull(), r.textOrNull(), r.int(), r.listOrNull(), r.textOrNull(), r.date(),
    )

    /**
     * Appends LIMIT 1 after where, so a caller may put an ORDER BY inside where to choose which
     * row is kept.
     */
    private suspend fun playlistWhere(where: String, vararg args: Any?): PlaylistRecord? = db.use {
        it.query("SELECT $LOCAL_PLAYLIST FROM `local_playlist` WHERE $where LIMIT 1", *args, read = ::playlistRecord)
            .firstOrNull()
    }

    /**
     * ORDER BY id is always appended, so where must hold conditions only; an ORDER BY inside it
     * would clash.
     */
    private suspend fun historyWhere(where: String, vararg args: Any?): List<EventRecord> = db.use {
        it.query("SELECT $HISTORY FROM `history` WHERE $where ORDER BY `id`", *args) { r ->
            EventRecord(r.long(), r.date(), r.text(), r.textOrNull(), r.long(), r.long(), r.textOrNull(), r.textOrNull())
        }
    }

    private suspend fun setFlag(table: String, key: String, on: Boolean, at: LocalDateTime?) {
        // LIKES.getValue throws NoSuchElementException for a name not in the map. Only the five
        // fixed names reach this point.
        val t = LIKES.getValue(table)
        // Flag and time are written in one statement: on binds as 0 or 1, and at binds as ISO text
        // or NULL. An UPDATE that matches no key writes nothing and raises no error.
        db.use { it.exec("UPDATE `$table` SET `${t.flag}` = ?, `${t.time}` = ? WHERE `${t.key}` = ?", on, at, key) }
    }

    private suspend fun liked(table: String): List<LikedItem> {
        val t = LIKES.getValue(table)
        return db.use {
            // Returns the key, the flag's time column and addedAt. Nothing orders the rows.
            it.query("SELECT `${t.key}`, `${t.time}`, `addedAt` FROM `$table` WHERE `${t.flag}` = 1") { r ->
                LikedItem(r.text(), r.dateOrNull(), r.dateOrNull())
            }
        }
    }

    /** Inserts a row, or on a key clash rewrites only the ref columns: like and device columns stay. */
    private suspend fun upsert(t: RefTable, values: List<Any?>) = db.use {
        // The column list and values must both follow refs and then local, because values is bound
        // by position.
        val all = t.refs + t.local
        // Worked for ARTIST, this builds: INSERT INTO artist (channelId, name, thumbnails,
        // followedAt, updatedAt, followed, addedAt) VALUES (?,?,?,?,?,?,?) ON CONFLICT(channelId)
        // DO UPDATE SET name = excluded.name, thumbnails = excluded.thumbnails. refs[0] is dropped
        // from the SET list because it is the conflict key. Every local column, including
        // updatedAt and addedAt, keeps its stored value on a clash.
        it.exec(
            "INSERT INTO `${t.name}` (${all.joinToString { c -> "`$c`" }}) VALUES (${placeholders(all.size)}) " +
                "ON CONFLICT(`${t.refs[0]}`) DO UPDATE SET " +
                t.refs.drop(1).joinToString { c -> "`$c` = excluded.`$c`" },
            *values.toTypedArray(),
        )
    }

    private suspend fun <T> byIds(t: RefTable, ids: List<String>, read: (Row) -> T): List<T> = db.use {
        // Selects refs and then local, the order each reader lambda consumes. Ids missing from the
        // table are absent from the result, and rows come back in no stated order.
        val all = (t.refs + t.local).joinToString { c -> "`$c`" }
        it.query(
            "SELECT $all FROM `${t.name}` WHERE `${t.refs[0]}` IN (${placeholders(ids.size)})",
            *ids.toTypedArray(), read = read,
        )
    }

    /** A ref table: its key (the first ref column), the columns a ref carries, then the local ones. */
    private class RefTable(val name: String, val refs: List<String>, val local: List<String>)

    /**
     * Column names for one like-able table: its key, its 0/1 flag column, and the time column
     * written alongside the flag.
     */
    private class Likes(val key: String, val flag: String, val time: String)

    private companion object {
        /**
         * seq comes last, so change() reads it after the seven columns that insertChange writes.
         */
        const val CHANGE = "`id`, `type`, `key`, `action`, `value`, `timestamp`, `personal_data_id`, `seq`"
        /**
         * Matches a row whose key equals the first argument or begins with the third. substr takes
         * as many leading characters as the second argument is long, counting from 1. With the
         * prefix a/, the key a/x matches and ab does not.
         */
        const val KEY_OR_PREFIX = "`key` = ? OR substr(`key`, 1, length(?)) = ?"
        /**
         * The column order that playlistRecord reads.
         */
        const val LOCAL_PLAYLIST = "`id`, `title`, `thumbnail`, `remoteId`, `syncState`, `tracks`, `syncId`, `createdAt`"
        /**
         * Shared by the insertEvent INSERT and historyWhere's reader, so both depend on this
         * order.
         */
        const val HISTORY =
            "`id`, `playedAt`, `videoId`, `albumBrowseId`, `durationSecond`, `listenedSecond`, `syncId`, `deviceId`"

        /**
         * refs[0] of every RefTable must be the table's primary key. upsert uses it as the ON
         * CONFLICT target, and byIds filters on it.
         */
        val SONG = RefTable(
            "song",
            listOf(
                "videoId", "albumId", "albumName", "artistId", "artistName", "duration", "durationSeconds", "isAvailable",
                "isVideo", "isExplicit", "localPlaylistId", "musicVideoType", "title", "thumbnails",
            ),
            listOf("pathsMap", "videoUri", "memoryId", "customThumbUrl", "updatedAt", "liked", "likedAt", "addedAt"),
        )
        val ALBUM = RefTable(
            "album",
            listOf(
                "browseId", "artistId", "artistName", "description", "duration", "playlistId", "durationSeconds",
                "thumbnails", "title", "songCount", "tracks", "type", "year",
            ),
            listOf("updatedAt", "otherVersion", "bookmarkedAt", "liked", "addedAt"),
        )
        val ARTIST = RefTable(
            "artist",
            listOf("channelId", "name", "thumbnails"),
            listOf("followedAt", "updatedAt", "followed", "addedAt"),
        )
        val PLAYLIST = RefTable(
            "playlist",
            listOf(
                "id", "author", "description", "duration", "durationSeconds", "privacy", "thumbnails", "title",
                "trackCount", "tracks", "year",
            ),
            listOf("updatedAt", "autoSync", "backgroundPlay", "liked", "likedAt", "addedAt"),
        )
        val PODCAST = RefTable(
            "podcast",
            listOf("podcastId", "title", "authorId", "authorName", "authorThumbnail", "description", "thumbnail", "listEpisodes"),
            listOf("updatedAt", "favorite", "favoriteAt", "addedAt"),
        )
        /**
         * Keyed by table name. Each key column repeats refs[0] of the matching RefTable, and each
         * flag and time column lies in that table's local list.
         */
        val LIKES = mapOf(
            "song" to Likes("videoId", "liked", "likedAt"),
            "album" to Likes("browseId", "liked", "bookmarkedAt"),
            "artist" to Likes("channelId", "followed", "followedAt"),
            "playlist" to Likes("id", "liked", "likedAt"),
            "podcast" to Likes("podcastId", "favorite", "favoriteAt"),
        )
    }
}
