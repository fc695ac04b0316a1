package com.belnotor.data.db

import androidx.sqlite.execSQL
import com.belnotor.domain.data.entities.AutoEqEntryEntity
import com.belnotor.domain.data.entities.AutoEqIndexMetaEntity
import com.belnotor.domain.data.entities.SongInfoEntity
import java.nio.file.Path
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import unnamed.SongInfoEntityInsertAdapter

class MusicDatabaseTest {
    @TempDir lateinit var dir: Path

    @Test
    fun `an insert adapter writes its row, nulls as NULL`() = runTest {
        val db = MusicDatabase(dir.resolve("music.db").toString())
        val row = db.use { conn ->
            SongInfoEntityInsertAdapter().insert(conn, SongInfoEntity("v1", "A", null, null, null, null, 7, null, null, 0))
            conn.prepare("SELECT videoId, author, authorId IS NULL, viewCount, `like` IS NULL, dislike FROM song_info").use {
                it.step()
                listOf(it.getText(0), it.getText(1), it.getLong(2), it.getLong(3), it.getLong(4), it.getLong(5))
            }
        }
        assertEquals(listOf("v1", "A", 1L, 7L, 1L, 0L), row)
        db.close()
    }

    @Test
    fun `replaceIndex writes all of the new index or none of it`() = runTest {
        val db = MusicDatabase(dir.resolve("music.db").toString())
        val dao = db.autoEqDao()
        val old = AutoEqEntryEntity("p/old", "Old", "lab", null)
        dao.replaceIndex(entries = listOf(old), meta = AutoEqIndexMetaEntity(etag = "a", fetchedAt = 1L))
        db.use { it.execSQL("DROP TABLE autoeq_index_meta") }
        val failed = runCatching {
            dao.replaceIndex(entries = listOf(AutoEqEntryEntity("p/new", "New", "lab", "rig")), meta = AutoEqIndexMetaEntity(etag = "b", fetchedAt = 2L))
        }
        assertTrue(failed.isFailure)
        assertEquals(listOf(old), dao.searchEntries("", 10))
        db.close()
    }
}
