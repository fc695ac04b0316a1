/*
 * Checks each insert adapter against a real database file, then checks that replacing the
 * headphone profile index is all or nothing. The first test inserts one row per table on a single
 * connection, reads every column back as text, and compares all the rows at once.
 */
package com.belnotor.data.db

import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.belnotor.domain.data.entities.ArtistMotionEntity
import com.belnotor.domain.data.entities.AutoEqCurveEntity
import com.belnotor.domain.data.entities.AutoEqEntryEntity
import com.belnotor.domain.data.entities.AutoEqIndexMetaEntity
import com.belnotor.domain.data.entities.GoogleAccountEntity
import com.belnotor.domain.data.entities.PodcastEpisodeEntity
import com.belnotor.domain.data.entities.SearchHistoryEntity
import com.belnotor.domain.data.entities.SetVideoIdEntity
import com.belnotor.domain.data.entities.SongInfoEntity
import java.nio.file.Path
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class MusicDatabaseTest {
    /**
     * JUnit supplies a fresh temporary directory per test, so each test's music.db starts empty.
     */
    @TempDir lateinit var dir: Path

    @Test
    fun `each insert adapter writes its row, nulls as NULL`() = runTest {
        val db = MusicDatabase(dir.resolve("music.db").toString())
        val written = listOf(
            "artist_motion" to { c: SQLiteConnection -> ArtistMotionEntityInsertAdapter().insert(c, ArtistMotionEntity("c", null, "st", null, "wt", 5L)) },
            "autoeq_curve" to { c -> AutoEqCurveEntityInsertAdapter().insert(c, AutoEqCurveEntity("p", "1.0,2.0", -1.5)) },
            "autoeq_entry" to { c -> AutoEqEntryEntityInsertAdapter().insert(c, AutoEqEntryEntity("p", "n", "s", null)) },
            "autoeq_index_meta" to { c -> AutoEqIndexMetaEntityInsertAdapter().insert(c, AutoEqIndexMetaEntity(etag = null, fetchedAt = 9L)) },
            "GoogleAccountEntity" to { c -> GoogleAccountEntityInsertAdapter().insert(c, GoogleAccountEntity("e", "n", "t", null, 1, null, true, "nc")) },
            "podcast_episode_table" to { c -> PodcastEpisodeEntityInsertAdapter().insert(c, PodcastEpisodeEntity("v", "p", "t", "a", "ai", null, "d", null, "th")) },
            "search_history" to { c -> SearchHistoryEntityInsertAdapter().insert(c, SearchHistoryEntity("q")) },
            "set_video_id" to { c -> SetVideoIdEntityInsertAdapter().insert(c, SetVideoIdEntity("v", null, "PL1")) },
            "song_info" to { c -> SongInfoEntityInsertAdapter().insert(c, SongInfoEntity("v1", "A", null, null, null, null, 7, null, null, 0)) },
        )
        // One connection from db.use serves every insert and read; each table is read right after
        // its insert and holds only that row.
        val rows = db.use { conn ->
            written.map { (table, insert) ->
                insert(conn)
                // Reads only the first row; a NULL column maps to null, and any other value goes
                // through getText.
                conn.prepare("SELECT * FROM `$table`").use { st ->
                    assertTrue(st.step())
                    (0 until st.getColumnCount()).map { if (st.isNull(it)) null else st.getText(it) }
                }
            }
        }
        // The expected rows follow the order of written, and numbers come back as text, such as 5L
        // as "5" and -1.5 as "-1.5"; the index meta row leads with its default id 0, and the
        // account's true is stored as 1.
        assertEquals(
            listOf(
                listOf("c", null, "st", null, "wt", "5"), listOf("p", "1.0,2.0", "-1.5"), listOf("p", "n", "s", null),
                listOf("0", null, "9"), listOf("e", "n", "t", null, "1", null, "1", "nc"),
                listOf("v", "p", "t", "a", "ai", null, "d", null, "th"), listOf("q"), listOf("v", null, "PL1"),
                listOf("v1", "A", null, null, null, null, "7", null, null, "0"),
            ),
            rows,
        )
        db.close()
    }

    @Test
    fun `replaceIndex writes all of the new index or none of it`() = runTest {
        val db = MusicDatabase(dir.resolve("music.db").toString())
        val dao = db.autoEqDao()
        val old = AutoEqEntryEntity("p/old", "Old", "lab", null)
        // The first replaceIndex succeeds and stores one entry, Old.
        dao.replaceIndex(entries = listOf(old), meta = AutoEqIndexMetaEntity(etag = "a", fetchedAt = 1L))
        // Dropping the meta table makes the next replaceIndex fail on the metadata it must also
        // write.
        db.use { it.execSQL("DROP TABLE autoeq_index_meta") }
        val failed = runCatching {
            dao.replaceIndex(entries = listOf(AutoEqEntryEntity("p/new", "New", "lab", "rig")), meta = AutoEqIndexMetaEntity(etag = "b", fetchedAt = 2L))
        }
        assertTrue(failed.isFailure)
        // Only the old entry remains, so the new entry from the failed call was not kept; an empty
        // query with limit 10 lists the whole index.
        assertEquals(listOf(old), dao.searchEntries("", 10))
        db.close()
    }
}
