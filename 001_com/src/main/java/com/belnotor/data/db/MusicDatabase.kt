package com.belnotor.data.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import com.belnotor.data.db.dao.AutoEqDao
import com.belnotor.data.db.dao.AutoEqDaoImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The data layer's SQLite database file at [path]: one connection, the tables the DAOs use (created
 * when missing), and the DAO implementations.
 */
class MusicDatabase(val path: String) {
    private val connection: SQLiteConnection = BundledSQLiteDriver().open(path)
    private val lock = Mutex()

    init {
        SCHEMA.forEach { connection.execSQL(it) }
    }

    /** Runs [block] on the connection, one caller at a time. */
    internal suspend fun <T> use(block: (SQLiteConnection) -> T): T =
        lock.withLock { withContext(Dispatchers.IO) { block(connection) } }

    /** Runs [block] in one transaction: all of it is written, or none of it. */
    internal suspend fun <T> transaction(block: (SQLiteConnection) -> T): T = use { conn ->
        conn.execSQL("BEGIN IMMEDIATE TRANSACTION")
        try {
            block(conn).also { conn.execSQL("END TRANSACTION") }
        } catch (t: Throwable) {
            conn.execSQL("ROLLBACK TRANSACTION")
            throw t
        }
    }

    fun autoEqDao(): AutoEqDao = AutoEqDaoImpl(this)

    fun close() = connection.close()

    private companion object {
        val SCHEMA = listOf<String>(
            "CREATE TABLE IF NOT EXISTS `autoeq_entry` (`path` TEXT NOT NULL, `name` TEXT NOT NULL, `source` TEXT NOT NULL, `rig` TEXT, PRIMARY KEY(`path`))",
            "CREATE TABLE IF NOT EXISTS `autoeq_curve` (`path` TEXT NOT NULL, `bandsDb` TEXT NOT NULL, `preampDb` REAL NOT NULL, PRIMARY KEY(`path`))",
            "CREATE TABLE IF NOT EXISTS `autoeq_index_meta` (`id` INTEGER NOT NULL, `etag` TEXT, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `artist_motion` (`channelId` TEXT NOT NULL, `squareVideoUrl` TEXT, `squareThumbUrl` TEXT, `wideVideoUrl` TEXT, `wideThumbUrl` TEXT, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`channelId`))",
            "CREATE TABLE IF NOT EXISTS `GoogleAccountEntity` (`email` TEXT NOT NULL, `name` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `pageId` TEXT, `authUser` INTEGER NOT NULL, `cache` TEXT, `isUsed` INTEGER NOT NULL, `netscapeCookie` TEXT, PRIMARY KEY(`email`))",
            "CREATE TABLE IF NOT EXISTS `podcast_episode_table` (`videoId` TEXT NOT NULL, `podcastId` TEXT NOT NULL, `title` TEXT NOT NULL, `authorName` TEXT NOT NULL, `authorId` TEXT NOT NULL, `description` TEXT, `createdDay` TEXT, `durationString` TEXT, `thumbnail` TEXT, PRIMARY KEY(`videoId`))",
            "CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, PRIMARY KEY(`query`))",
            "CREATE TABLE IF NOT EXISTS `set_video_id` (`videoId` TEXT NOT NULL, `setVideoId` TEXT, `youtubePlaylistId` TEXT NOT NULL, PRIMARY KEY(`videoId`))",
            "CREATE TABLE IF NOT EXISTS `song_info` (`videoId` TEXT NOT NULL, `author` TEXT, `authorId` TEXT, `authorThumbnail` TEXT, `description` TEXT, `subscribers` TEXT, `viewCount` INTEGER, `uploadDate` TEXT, `like` INTEGER, `dislike` INTEGER, PRIMARY KEY(`videoId`))",
        )
    }
}
