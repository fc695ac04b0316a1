package com.belnotor.data.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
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

    fun close() = connection.close()

    private companion object {
        val SCHEMA = listOf<String>(
        )
    }
}
