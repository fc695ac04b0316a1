/*
 * Checks the library sync rules with JUnit 5. It covers which of two change records wins, which
 * records count as removals, and that records and refs come back unchanged from their wire and
 * entity forms. It also covers how playlist ids expand and how the state store keeps its device
 * id. Where two implementations exist, each case is run through both.
 */
package com.belnotor.data.librarysync

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnotor.domain.data.entities.sync.ChangeRecord
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LibrarySyncRulesTest {
    /**
     * Fixes every other constructor argument, so the cases differ only in id, action, value and
     * timestamp.
     */
    private fun record(id: String, action: String, value: String?, at: Long) = ChangeRecord(id, "song_like", "v1", action, value, at, "d1")

    @Test
    fun newerWinsThenAnAdditionThenTheGreaterId() {
        // Each triple is incoming, local and expected win. The later timestamp wins. On a tie a
        // non-removal beats a removal, so SET "1" beats DELETE even though "a" < "b". Between two
        // non-removals the greater id wins, so "b" beats "a". With no local record, the incoming
        // one wins.
        val cases = listOf(
            Triple(record("a", "SET", "0", 2), record("b", "SET", "1", 1), true),
            Triple(record("a", "SET", "1", 1), record("b", "SET", "0", 2), false),
            Triple(record("a", "SET", "1", 1), record("b", "DELETE", null, 1), true),
            Triple(record("a", "SET", "0", 1), record("b", "UPSERT", null, 1), false),
            Triple(record("b", "ADD", null, 1), record("a", "SET", "1", 1), true),
            Triple(record("a", "ADD", null, 1), record("b", "SET", "1", 1), false),
            Triple(record("a", "SET", "0", 1), null, true),
        )
        for ((incoming, local, wins) in cases) {
            assertEquals(wins, incoming.isPreferredOver(local), "$incoming over $local")
            assertEquals(wins, SyncUtils.isNewerThan(incoming, local), "$incoming over $local, SyncUtils")
        }
    }

    @Test
    fun onlyDeletesAndSwitchedOffFlagsAreRemovals() {
        // Only DELETE and a SET of "0" are removals; a SET of "1" or null, UPSERT and ADD are not.
        val removals = listOf(record("a", "DELETE", null, 1), record("a", "SET", "0", 1))
        val others = listOf(record("a", "SET", "1", 1), record("a", "SET", null, 1), record("a", "UPSERT", null, 1), record("a", "ADD", null, 1))
        for (change in removals + others) {
            assertEquals(change in removals, change.isRemoval(), "$change")
            assertEquals(change in removals, SyncUtils.isDeletion(change), "$change, SyncUtils")
        }
    }

    @Test
    fun changeRecordsAndRefsSurviveTheWire() {
        val change = ChangeRecord("id1", "lp_track", "p1|v1", "SET", "1", 42, "d1")
        assertEquals(change, LibraryMappers.toRecord(LibraryMappers.toWire(change)))
        // The one-argument toRecord must leave seq at the record's default, and passing 7 must
        // change nothing but seq.
        assertEquals(change.copy(seq = 7), LibraryMappers.toRecord(LibraryMappers.toWire(change), 7))
        val song = SongRef("v1", artistName = listOf("A"), durationSeconds = 200, isExplicit = true, title = "Song")
        val album = AlbumRef("b1", songCount = 9, title = "Album")
        val artist = ArtistRef("c1", "Artist", "thumb")
        val playlist = PlaylistRef("PL1", author = "me", title = "Mix", tracks = listOf("v1"))
        val podcast = PodcastRef("pc1", "Cast", "c2", "Host", listEpisodes = listOf("e1"))
        assertEquals(song, LibraryMappers.toSongRef(LibraryMappers.toSongEntity(song)))
        assertEquals(album, LibraryMappers.toAlbumRef(LibraryMappers.toAlbumEntity(album)))
        assertEquals(artist, LibraryMappers.toArtistRef(LibraryMappers.toArtistEntity(artist)))
        assertEquals(playlist, LibraryMappers.toPlaylistRef(LibraryMappers.toPlaylistEntity(playlist)))
        assertEquals(podcast, LibraryMappers.toPodcastRef(LibraryMappers.toPodcastEntity(podcast)))
    }

    @Test
    fun playlistIdsAreLookedUpBareAndAsBrowseIds() {
        // The bare form and the browse form both give the bare id first, then the "VL" form.
        assertEquals(listOf("PL1", "VLPL1"), "PL1".idFromPlaylistID())
        assertEquals(listOf("PL1", "VLPL1"), "VLPL1".idFromPlaylistID())
    }

    @TempDir
    lateinit var dir: File

    @Test
    fun theStateStoreKeepsItsDeviceIdAndSurvivesAnUnreadableRecord() = runBlocking {
        // The DataStore gets its own scope, cancelled in finally, so its background work ends
        // within the test.
        val scope = CoroutineScope(Dispatchers.IO + Job())
        val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "sync.preferences_pb") }
        try {
            val id = SyncStateStore(dataStore).awaitDeviceId()
            assertEquals(id, SyncStateStore(dataStore).awaitDeviceId())
            // Unparsable text under "state" must give a fresh store the default state and a device
            // id different from before.
            dataStore.edit { it[stringPreferencesKey("state")] = "{not json" }
            val fresh = SyncStateStore(dataStore)
            assertEquals(SyncPrefsState(), fresh.awaitState())
            assertNotEquals(id, fresh.awaitDeviceId())
        } finally {
            scope.cancel()
        }
    }
}
