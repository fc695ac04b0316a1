/*
 * Exercises the library and playlist DAOs against a real database file. It covers paging and
 * lookup in the change log, song upserts and likes, playlist track positions and remote id
 * matching, and history sync keys surviving a backup. Each test instance opens its own temporary
 * file, and close shuts the database and deletes the file, so tests share no rows.
 */
package com.belnotor.data.db

import com.belnotor.domain.data.entities.SetVideoIdEntity
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.model.PlaylistTrackEntry
import com.belnotor.domain.data.model.history.EventRecord
import java.io.File
import kotlinx.coroutines.test.runTest
import kotlinx.datetime.LocalDateTime
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LibraryDaoTest {
    private val file = File.createTempFile("music", ".db")
    private val db = MusicDatabase(file.path)
    private val dao = db.libraryDao()
    private val playlists = db.playlistDao()
    private val day = LocalDateTime(2024, 5, 1, 12, 0)

    @AfterEach
    fun close() {
        db.close()
        file.delete()
    }

    private fun change(id: String, type: String, key: String, at: Long, action: String = "SET") =
        ChangeRecord(id, type, key, action, "1", at, "dev")

    private fun song(title: String, pathsMap: String? = null) = Song(
        "v1", null, null, listOf("a1"), listOf("Ann"), "3:00", 180, true, false, false, null, null,
        title, null, pathsMap, null, null, null, day,
    )

    @Test
    fun changeLogPagesBySeqAndFindsNewestPerKey() = runTest {
        dao.insertActions((1..5).map { change("c$it", "song_like", "k$it", it * 10L) })
        // Changes come back in seq order after the cursor, at most limit rows: c1 to c5 got seq 1
        // to 5, so cursor 0 with limit 2 yields c1 and c2.
        val first = dao.getChangesSince(0, 2)
        assertEquals(listOf("c1", "c2"), first.map { it.id })
        assertEquals(listOf("c3", "c4", "c5"), dao.getChangesSince(first.last().seq!!, 10).map { it.id })
        // Saving an id again moves it behind the cursor, so it is sent once more.
        dao.saveChangeRecord(change("c1", "song_like", "k1", 60, action = "DELETE"))
        // c1's rewrite took seq 6, so from cursor 4 it comes after c5.
        assertEquals(listOf("c5", "c1"), dao.getChangesSince(4, 10).map { it.id })
        assertEquals("DELETE", dao.findChangeById("c1")?.action)

        // The newest row of (type, key) is the last one written, whatever its timestamp.
        dao.saveChangeRecord(change("x1", "lp", "p_1", 90, action = "UPSERT"))
        dao.saveChangeRecord(change("x2", "lp", "p_1", 70, action = "DELETE"))
        dao.saveChangeRecord(change("x3", "lp_order", "p_1", 99))
        // x2 wins though its timestamp 70 is below x1's 90; x3 is ignored because its type
        // differs.
        assertEquals("x2", dao.findChangeRecord("lp", "p_1")?.id)
        assertNull(dao.findChangeRecord("lp", "k1"))

        // Key or "key|" prefix, taken literally ('_' is no wildcard).
        dao.saveChangeRecord(change("t1", "lp_track", "p_1|v1", 95))
        dao.saveChangeRecord(change("t2", "lp_track", "px1|v1", 200))
        // The candidates are key p_1 and keys starting with p_1|, across types: 90, 70, 99 and 95,
        // so the latest is 99; px1|v1 is excluded although a LIKE pattern with '_' would match it.
        assertEquals(99L, dao.getLatestChangeAt("p_1", "p_1|"))
        dao.deletePendingChanges("p_1", "p_1|")
        assertNull(dao.getLatestChangeAt("p_1", "p_1|"))
        assertEquals(200L, dao.getLatestChangeAt("px1", "px1|"))

        dao.clearPeers()
        assertEquals(emptyList<ChangeRecord>(), dao.getChangesSince(0, 10))
    }

    @Test
    fun refUpsertKeepsLikeAndDeviceColumns() = runTest {
        dao.upsertSong(song("Old", pathsMap = "/music/v1.mp3"))
        dao.setSongLiked("v1", true, day)
        dao.upsertSong(song("New"))
        // Unknown ids are skipped, so only v1 comes back.
        val stored = dao.getSongs(listOf("v1", "missing")).single()
        assertEquals("New", stored.title)
        assertEquals(listOf("Ann"), stored.artistName)
        // The second upsert replaced the title and artists but kept the stored pathsMap and the
        // liked flag.
        assertEquals("/music/v1.mp3", stored.pathsMap)
        assertTrue(stored.liked)
        assertEquals(listOf(LikedItem("v1", day, null)), dao.getLikedSongs())
        dao.setSongLiked("v1", false, null)
        assertEquals(emptyList<LikedItem>(), dao.getLikedSongs())
    }

    @Test
    fun playlistTracksKeepZeroBasedPositions() = runTest {
        playlists.insertPlaylist(PlaylistRecord(title = "Mix", remoteId = "VLPL1", syncId = "s1"))
        val id = dao.getPlaylistBySyncId("s1")!!.id
        // An empty playlist reports -1, so max + 1 gives position 0 for the first track.
        assertEquals(-1, dao.getMaxTrackPosition(id))
        listOf("a", "b", "c").forEachIndexed { i, v ->
            playlists.insertPlaylistTrack(PlaylistTrackEntry(id, v, dao.getMaxTrackPosition(id) + 1, day))
            assertEquals(i, dao.getMaxTrackPosition(id))
        }
        dao.updateTrackPosition(id, "c", -1)
        // Track ids are ordered by position, so c at -1 sorts before a at 0.
        assertEquals(listOf("c", "a", "b"), dao.getPlaylistTrackIds(id))
        assertEquals(1, dao.countPlaylistTrack(id, "a"))
        playlists.updatePlaylistTracks(listOf("c", "a", "b"), id)
        assertEquals(listOf("c", "a", "b"), dao.getPlaylist(id)!!.tracks)

        // Any listed id that equals remoteId finds the playlist; VLPL1 matches here.
        assertEquals(id, dao.findPlaylistByRemoteIds(listOf("PL1", "VLPL1"))?.id)
        assertNull(dao.findPlaylistByRemoteIds(emptyList()))
        playlists.insertTrack(SetVideoIdEntity("a", "set-a", "PL1"))
        assertEquals("set-a", dao.resolveTrackAnchor("a", listOf("PL1", "VLPL1")))
        // The anchor is found only through one of the listed playlist ids; PL2 has no set video id
        // row for a.
        assertNull(dao.resolveTrackAnchor("a", listOf("PL2")))

        playlists.deletePlaylist(id)
        assertNull(dao.getPlaylist(id))
        // -1 again shows that the track rows went with the playlist.
        assertEquals(-1, dao.getMaxTrackPosition(id))
    }

    @Test
    fun historyKeysAreGivenToRecentPlaysAndFoundByKey() = runTest {
        fun play(at: LocalDateTime, key: String?) = EventRecord(0, at, "v1", null, 200, 150, key, null)
        dao.insertEvent(play(LocalDateTime(2020, 1, 1, 0, 0), null), emptyList())
        dao.insertEvent(play(day, null), listOf("a1", "a2"))
        dao.insertEvent(play(LocalDateTime(2024, 5, 2, 8, 30, 15), "h1"), emptyList())
        val cutoff = LocalDateTime(2024, 1, 1, 0, 0)
        // Only the keyless event after the cutoff is stale: the first event falls before the
        // cutoff, and the latest already has key h1.
        val stale = dao.getStalePendingChanges(cutoff).single()
        assertEquals(day, stale.playedAt)
        dao.setPendingKey(stale.id, "h0")
        // Keys since the cutoff come in play-time order, and the old keyless event is left out.
        assertEquals(listOf("h0", "h1"), dao.getHistoryIdsSince(cutoff))

        val rows = dao.getHistoryByKeys(listOf("h0", "nope"))
        assertEquals(listOf("a1", "a2"), dao.getHistoryArtistIds(rows.single().id))
        assertEquals(1, dao.countEventsBySyncId("h1"))

        val copy = File(file.path + ".bak")
        db.backupTo(copy)
        val restored = MusicDatabase(copy.path)
        // The key set before backupTo is present in the copied file.
        assertEquals(1, restored.libraryDao().countEventsBySyncId("h0"))
        restored.close()
        copy.delete()
    }
}
