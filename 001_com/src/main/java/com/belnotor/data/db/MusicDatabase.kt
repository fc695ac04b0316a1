/*
 * Owns one SQLite connection, opened with the bundled driver when the object is built, and lends
 * it to the DAOs only through use and transaction. use queues callers on a Mutex and runs their
 * block on the IO dispatcher, so statements from different DAOs never interleave. transaction adds
 * BEGIN IMMEDIATE and a commit or rollback on top of use. The schema is created during
 * construction, before any DAO exists, and close ends the connection for every DAO built from this
 * object.
 */
package com.belnotor.data.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import com.belnotor.data.db.dao.AutoEqDao
import com.belnotor.data.db.dao.AutoEqDaoImpl
import com.belnotor.data.db.dao.PlaylistDao
import com.belnotor.data.db.dao.PlaylistDaoImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The data layer's SQLite database file at [path]: one connection, the tables the DAOs use (created
 * when missing), and the DAO implementations.
 */
class MusicDatabase(val path: String) {
    private val connection: SQLiteConnection = BundledSQLiteDriver().open(path)
    /**
     * kotlinx Mutex is not reentrant. A block run by use or transaction must not call use,
     * transaction or any DAO method, or it waits on itself forever.
     */
    private val lock = Mutex()

    init {
        // Each statement is a CREATE ... IF NOT EXISTS, so reopening an existing file changes
        // nothing. Editing a column list in SCHEMA does not alter a table that already exists.
        SCHEMA.forEach { connection.execSQL(it) }
    }

    /** Runs [block] on the connection, one caller at a time. */
    internal suspend fun <T> use(block: (SQLiteConnection) -> T): T =
        lock.withLock { withContext(Dispatchers.IO) { block(connection) } }

    /** Runs [block] in one transaction: all of it is written, or none of it. */
    internal suspend fun <T> transaction(block: (SQLiteConnection) -> T): T = use { conn ->
        conn.execSQL("BEGIN IMMEDIATE TRANSACTION")
        // BEGIN IMMEDIATE takes the write lock before block runs. END commits, and because it sits
        // inside try, a commit that throws also leads to the rollback below.
        try {
            block(conn).also { conn.execSQL("END TRANSACTION") }
        } catch (t: Throwable) {
            // Any Throwable rolls the transaction back before being rethrown, so a failed block
            // leaves none of its writes.
            conn.execSQL("ROLLBACK TRANSACTION")
            throw t
        }
    }

    /**
     * Each factory call builds a new DAO that shares this connection and its lock.
     */
    fun autoEqDao(): AutoEqDao = AutoEqDaoImpl(this)

    fun libraryDao(): LibraryDao = LibraryDaoImpl(this)

    fun playlistDao(): PlaylistDao = PlaylistDaoImpl(this)

    /** Writes a consistent copy of the whole database to [file], replacing an older copy there. */
    suspend fun backupTo(file: File) = use {
        // VACUUM INTO fails when the target file already exists, so any old copy is deleted first.
        // delete returns false when there is nothing to remove.
        file.delete()
        // Runs under the lock, so no DAO statement interleaves with the copy. The target path is
        // bound as a parameter.
        it.exec("VACUUM INTO ?", file.path)
    }

    /**
     * Closes the shared connection directly, without waiting on the lock.
     */
    fun close() = connection.close()

    private companion object {
        // sync_change uses AUTOINCREMENT on seq, so a number is never reused, even after
        // clearPeers deletes every row. Its UNIQUE id is the clash that INSERT OR REPLACE
        // resolves. playlist_track is keyed on (playlistId, videoId) and set_video_id on (videoId,
        // youtubePlaylistId). history_artist has no key, so duplicate rows are kept. Dates are
        // TEXT and flags are INTEGER, matching how SqlRows binds them.
        val SCHEMA = listOf<String>(
            "CREATE TABLE IF NOT EXISTS `autoeq_entry` (`path` TEXT NOT NULL, `name` TEXT NOT NULL, `source` TEXT NOT NULL, `rig` TEXT, PRIMARY KEY(`path`))",
            "CREATE TABLE IF NOT EXISTS `autoeq_curve` (`path` TEXT NOT NULL, `bandsDb` TEXT NOT NULL, `preampDb` REAL NOT NULL, PRIMARY KEY(`path`))",
            "CREATE TABLE IF NOT EXISTS `autoeq_index_meta` (`id` INTEGER NOT NULL, `etag` TEXT, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `artist_motion` (`channelId` TEXT NOT NULL, `squareVideoUrl` TEXT, `squareThumbUrl` TEXT, `wideVideoUrl` TEXT, `wideThumbUrl` TEXT, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`channelId`))",
            "CREATE TABLE IF NOT EXISTS `GoogleAccountEntity` (`email` TEXT NOT NULL, `name` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `pageId` TEXT, `authUser` INTEGER NOT NULL, `cache` TEXT, `isUsed` INTEGER NOT NULL, `netscapeCookie` TEXT, PRIMARY KEY(`email`))",
            "CREATE TABLE IF NOT EXISTS `podcast_episode_table` (`videoId` TEXT NOT NULL, `podcastId` TEXT NOT NULL, `title` TEXT NOT NULL, `authorName` TEXT NOT NULL, `authorId` TEXT NOT NULL, `description` TEXT, `createdDay` TEXT, `durationString` TEXT, `thumbnail` TEXT, PRIMARY KEY(`videoId`))",
            "CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, PRIMARY KEY(`query`))",
            "CREATE TABLE IF NOT EXISTS `song_info` (`videoId` TEXT NOT NULL, `author` TEXT, `authorId` TEXT, `authorThumbnail` TEXT, `description` TEXT, `subscribers` TEXT, `viewCount` INTEGER, `uploadDate` TEXT, `like` INTEGER, `dislike` INTEGER, PRIMARY KEY(`videoId`))",
            "CREATE TABLE IF NOT EXISTS `sync_change` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT NOT NULL UNIQUE, `type` TEXT NOT NULL, `key` TEXT NOT NULL, `action` TEXT NOT NULL, `value` TEXT, `timestamp` INTEGER NOT NULL, `personal_data_id` TEXT NOT NULL)",
            "CREATE INDEX IF NOT EXISTS `index_sync_change_type_key` ON `sync_change` (`type`, `key`)",
            "CREATE TABLE IF NOT EXISTS `local_playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT NOT NULL, `thumbnail` TEXT, `remoteId` TEXT, `syncState` INTEGER NOT NULL DEFAULT 0, `tracks` TEXT, `syncId` TEXT UNIQUE, `createdAt` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `playlist_track` (`playlistId` INTEGER NOT NULL, `videoId` TEXT NOT NULL, `position` INTEGER NOT NULL, `inPlaylist` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `videoId`))",
            "CREATE TABLE IF NOT EXISTS `song` (`videoId` TEXT NOT NULL, `albumId` TEXT, `albumName` TEXT, `artistId` TEXT, `artistName` TEXT, `duration` TEXT, `durationSeconds` INTEGER, `isAvailable` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `isExplicit` INTEGER NOT NULL, `localPlaylistId` INTEGER, `musicVideoType` TEXT, `title` TEXT NOT NULL, `thumbnails` TEXT, `pathsMap` TEXT, `videoUri` TEXT, `memoryId` TEXT, `customThumbUrl` TEXT, `updatedAt` TEXT NOT NULL, `liked` INTEGER NOT NULL DEFAULT 0, `likedAt` TEXT, `addedAt` TEXT, PRIMARY KEY(`videoId`))",
            "CREATE TABLE IF NOT EXISTS `album` (`browseId` TEXT NOT NULL, `artistId` TEXT, `artistName` TEXT, `description` TEXT, `duration` TEXT, `playlistId` TEXT, `durationSeconds` INTEGER, `thumbnails` TEXT, `title` TEXT NOT NULL, `songCount` INTEGER, `tracks` TEXT, `type` TEXT, `year` TEXT, `updatedAt` TEXT NOT NULL, `otherVersion` TEXT, `bookmarkedAt` TEXT, `liked` INTEGER NOT NULL DEFAULT 0, `addedAt` TEXT, PRIMARY KEY(`browseId`))",
            "CREATE TABLE IF NOT EXISTS `artist` (`channelId` TEXT NOT NULL, `name` TEXT NOT NULL, `thumbnails` TEXT, `followedAt` TEXT, `updatedAt` TEXT NOT NULL, `followed` INTEGER NOT NULL DEFAULT 0, `addedAt` TEXT, PRIMARY KEY(`channelId`))",
            "CREATE TABLE IF NOT EXISTS `playlist` (`id` TEXT NOT NULL, `author` TEXT, `description` TEXT, `duration` TEXT, `durationSeconds` INTEGER, `privacy` TEXT, `thumbnails` TEXT, `title` TEXT NOT NULL, `trackCount` INTEGER, `tracks` TEXT, `year` TEXT, `updatedAt` TEXT NOT NULL, `autoSync` INTEGER, `backgroundPlay` INTEGER, `liked` INTEGER NOT NULL DEFAULT 0, `likedAt` TEXT, `addedAt` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `podcast` (`podcastId` TEXT NOT NULL, `title` TEXT NOT NULL, `authorId` TEXT NOT NULL, `authorName` TEXT NOT NULL, `authorThumbnail` TEXT, `description` TEXT, `thumbnail` TEXT, `listEpisodes` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `favorite` INTEGER NOT NULL DEFAULT 0, `favoriteAt` TEXT, `addedAt` TEXT, PRIMARY KEY(`podcastId`))",
            "CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `playedAt` TEXT NOT NULL, `videoId` TEXT NOT NULL, `albumBrowseId` TEXT, `durationSecond` INTEGER NOT NULL, `listenedSecond` INTEGER NOT NULL, `syncId` TEXT, `deviceId` TEXT)",
            "CREATE TABLE IF NOT EXISTS `history_artist` (`eventId` INTEGER NOT NULL, `artistId` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `set_video_id` (`videoId` TEXT NOT NULL, `setVideoId` TEXT, `youtubePlaylistId` TEXT NOT NULL, PRIMARY KEY(`videoId`, `youtubePlaylistId`))",
        )
    }
}
