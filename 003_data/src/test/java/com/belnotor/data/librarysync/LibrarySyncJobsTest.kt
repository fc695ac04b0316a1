/*
 * Runs the library sync jobs end to end, with Koin wired by loadLoginSyncModule, on a real
 * database file and preferences store in a temporary directory, while the test plays the phone on
 * the sync port. Each test starts Koin with the database, the preferences and fakes that record
 * what sign-in and Last.fm receive; the manager, DAO and state store are fetched from Koin on each
 * use. The tests cover pairing and its window, a taken port, restarts with revoked phones, paged
 * newer-wins sync, pausing, change recording, login approval and forgetting phones. Teardown
 * resets the stored state and cancels pairing so the port is free for the next test.
 */
package com.belnotor.data.librarysync

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.belnotor.data.db.LibraryDao
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.db.dao.PlaylistDao
import com.belnotor.data.di.loader.loadLoginSyncModule
import com.belnotor.data.loginsync.GoogleAccountWire
import com.belnotor.data.loginsync.LastfmLogin
import com.belnotor.data.loginsync.LoginBundle
import com.belnotor.data.loginsync.LoginSyncAck
import com.belnotor.data.loginsync.LoginSyncCodec
import com.belnotor.domain.auth.AuthRepository
import com.belnotor.domain.data.entities.Artist
import com.belnotor.domain.data.entities.GoogleAccountEntity
import com.belnotor.domain.data.entities.sync.ChangeRecord
import com.belnotor.domain.data.model.PlaylistRecord
import com.belnotor.domain.data.model.librarysync.LibrarySyncPairingState
import com.belnotor.domain.data.model.librarysync.LibrarySyncProblem
import com.belnotor.domain.data.model.librarysync.ReceivedLogins
import com.belnotor.domain.data.model.librarysync.SyncPeer
import com.belnotor.domain.data.model.loginsync.LoginSyncService
import com.belnotor.domain.data.model.loginsync.NetAddress
import com.belnotor.domain.repository.LibrarySyncApi
import com.belnotor.domain.repository.SettingsRepository
import java.io.File
import java.net.ConnectException
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDateTime
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.simpmusic.loginsync.PairingKeys

/** The sync jobs as the loader wires them, on a database file, with the test playing the phone on port 48517. */
class LibrarySyncJobsTest {
    /**
     * JUnit supplies a new directory for each test, so every test starts with an empty database
     * and preferences file.
     */
    @TempDir
    lateinit var dir: File
    /**
     * The preferences store runs in this scope; stop cancels it after Koin is stopped.
     */
    private val storeScope = CoroutineScope(Dispatchers.IO + Job())
    private lateinit var db: MusicDatabase
    private lateinit var koin: Koin
    /**
     * These lists capture what an approved login import hands to sign-in and Last.fm.
     */
    private val accounts = mutableListOf<GoogleAccountEntity>()
    private val lastfm = mutableListOf<String>()
    /**
     * The cast reaches handleLoginBundle, which LibrarySyncApi does not declare.
     */
    private val manager get() = koin.get<LibrarySyncApi>() as LibrarySyncManager
    private val dao get() = koin.get<LibraryDao>()
    private val store get() = koin.get<SyncStateStore>()
    private val date = LocalDateTime(2024, 5, 1, 12, 0)

    @BeforeEach
    fun start() {
        // Keeping the database in dir is what lets the backup check find music.db.sync-backup
        // beside it.
        db = MusicDatabase(File(dir, "music.db").path)
        val preferences = PreferenceDataStoreFactory.create(scope = storeScope) { File(dir, "app.preferences_pb") }
        koin = startKoin {
            modules(module {
                single { db }
                single<DataStore<Preferences>> { preferences }
                single<AuthRepository> { object : AuthRepository { override suspend fun useAccount(account: GoogleAccountEntity) { accounts += account } } }
                single<SettingsRepository> { object : SettingsRepository { override suspend fun setLastfmSession(sessionKey: String, username: String) { lastfm += "$username:$sessionKey" } } }
            })
        }.koin
        loadLoginSyncModule()
    }

    @AfterEach
    fun stop() = runBlocking {
        // Nothing paired, pending or pairing: the server stops and frees the port for the next test.
        store.updateState { SyncPrefsState() }
        manager.cancelPairing()
        stopKoin()
        storeScope.cancel()
        db.close()
    }

    /** Phones paired before this run, then the manager's start. */
    private suspend fun paired(vararg ids: String, revoked: List<PairedPhone> = emptyList()): List<Phone> {
        // Each phone gets fresh keys; its stored entry keeps the key as hex with the name Pixel
        // and platform android, and that name later shows up in ReceivedLogins.
        val phones = ids.map { Phone(it, PairingKeys.generate()) }
        store.updateState { state -> state.copy(phones = phones.map { PairedPhone(it.id, "Pixel", "android", PairingKeys.encodeHex(it.key!!), System.currentTimeMillis()) }, revoked = revoked) }
        // initialize runs after the phones are stored, so the manager serves them as it would
        // after a restart.
        manager.initialize()
        return phones
    }

    /**
     * Builds a phone-side change with personal data id p1 and action SET unless given.
     */
    private fun change(id: String, entity: String, key: String, value: String?, at: Long, op: String = "SET") = ChangeWire(id, entity, key, op, value, at, "p1")

    @Test
    fun pairsAPhoneThatSaysHelloAndSeedsTheChangeLog() = runBlocking {
        // A follow made before pairing is what the seeded change log must contain.
        dao.upsertArtist(Artist("a1", "Artist", null, null, date))
        dao.setArtistFollowed("a1", true, date)
        manager.startPairing()
        val waiting = manager.pairingState.value as LibrarySyncPairingState.Waiting
        // The pairing code contains the chosen address's IP.
        assertTrue(waiting.code.contains(waiting.selectedAddress.ip))
        // An address that was not discovered is ignored, so Waiting stays exactly as it was.
        manager.selectAddress(NetAddress("not discovered", 48517))
        assertEquals(waiting, manager.pairingState.value)

        assertEquals(Phone.OK, Phone("p1").hello(waiting.code))
        assertEquals(LibrarySyncPairingState.Paired(SyncPeer("p1", "Pixel", "android")), manager.pairingState.value)
        // Pairing seeds the log from the library: the one follow becomes a single artist_follow
        // record.
        assertEquals(listOf("artist_follow" to "a1"), dao.getChangesSince(0, 10).map { it.type to it.key })
        // The window closed with the pairing: another hello is turned away.
        assertEquals(Phone.DENIED, Phone("p2").hello(waiting.code))
    }

    @Test
    fun cancellingThePairingWindowStopsTheIdleServer() = runBlocking {
        manager.startPairing()
        val code = (manager.pairingState.value as LibrarySyncPairingState.Waiting).code
        manager.cancelPairing()
        assertEquals(LibrarySyncPairingState.Idle, manager.pairingState.value)
        // After the cancel nothing listens on the port, so the connection is refused rather than
        // denied.
        assertThrows<ConnectException> { Phone("p1").hello(code) }
        // Unit makes the block, and so the test method, return Unit instead of the exception
        // assertThrows returns.
        Unit
    }

    @Test
    fun aTakenPortIsReportedAsAProblem() = runBlocking {
        // The socket holds port 48517 while startPairing tries to bind it, and use closes it
        // afterwards so later tests can bind.
        ServerSocket(48517).use { manager.startPairing() }
        // The same problem shows in both pairingState and state.
        assertEquals(LibrarySyncProblem.PORT_IN_USE, (manager.pairingState.value as LibrarySyncPairingState.Failed).problem)
        assertEquals(LibrarySyncProblem.PORT_IN_USE, manager.state.value.problem)
    }

    @Test
    fun thePairingWindowClosesAfterFiveMinutes() = runTest {
        // Built directly with a StandardTestDispatcher on the test scheduler, so the five-minute
        // window runs on virtual time.
        val timed = LibrarySyncManager(store, koin.get(), dao, koin.get(), koin.get(), db, StandardTestDispatcher(testScheduler))
        try {
            timed.startPairing()
            // At 299 seconds the window is still Waiting; the next 2 seconds reach 301 seconds,
            // past five minutes.
            advanceTimeBy(299_000)
            // runCurrent runs whatever is due at the new virtual time, including the timeout.
            runCurrent()
            assertTrue(timed.pairingState.value is LibrarySyncPairingState.Waiting)
            advanceTimeBy(2_000)
            runCurrent()
            assertEquals(LibrarySyncPairingState.Idle, timed.pairingState.value)
            // The timed-out window stops the idle server, as a cancel does.
            assertThrows<ConnectException> { Phone("p1").hello("00") }
        } finally {
            // In finally, so the timed manager's pairing is cancelled even when an assertion
            // fails.
            withContext(Dispatchers.IO) { timed.cancelPairing() }
        }
    }

    @Test
    fun initializeServesThePhonesPairedBeforeARestart() = runBlocking {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        val old = PairedPhone("old", "Tab", "android", "00", now - 31 * day)
        // On initialize the revoked entry from 31 days ago is dropped while the one from a day ago
        // stays.
        val (phone) = paired("p1", revoked = listOf(old, old.copy(phoneId = "recent", since = now - day)))
        assertEquals(listOf("recent"), store.awaitState().revoked.map { it.phoneId })
        // A request from seq 0 echoes its nonce, so the restored phone is being served.
        assertEquals("n", phone.sync(SyncRequest("p1", "n", 0)).nonce)
    }

    @Test
    fun answersASyncRequestNewerWinsAndPagesOf500() = runBlocking {
        val (phone) = paired("p1")
        // 600 local likes at timestamp 1000 are more than one page of 500.
        dao.insertActions((1..600).map { ChangeRecord("l$it", "song_like", "s$it", "SET", "1", 1_000, "desk") })
        for (id in listOf("a1", "a2")) dao.upsertArtist(Artist(id, id, null, null, date))
        // This local unfollow of a2 at 5000 is newer than the phone's follow of a2 at 3000.
        dao.saveChangeRecord(ChangeRecord("l601", "artist_follow", "a2", "SET", "0", 5_000, "desk"))
        val request = SyncRequest(
            "p1", "n1", 0,
            changes = listOf(change("c1", "artist_follow", "a1", "1", 2_000), change("c2", "artist_follow", "a2", "1", 3_000), change("h1", "history", "e1", null, 4_000, "ADD")),
            events = listOf(EventWire("e1", 4_000, "v9", device = "p1")),
            refs = SyncRefs(artists = listOf(ArtistRef("a3", "Three"))),
        )
        // The phone sends a follow of a1 at 2000, a follow of a2 at 3000 and a history add; all
        // three are acked whether applied or not.
        val first = phone.sync(request)
        assertEquals(listOf("c1", "c2", "h1"), first.acked)
        assertTrue(first.hasMore)
        // newSeq is the cursor the next request sends back to get the second page.
        assertEquals(500L, first.newSeq)
        // c1 is applied; c2 loses to the newer local record, which goes back to the phone.
        assertEquals(listOf("a1"), dao.getLikedArtists().map { it.id })
        // The losing change c2 is not kept in the local log.
        assertEquals(null, dao.findChangeById("c2"))
        assertTrue(first.changes.any { it.id == "l601" })
        // The history change and its event together store one history row for e1.
        assertEquals(1, dao.getHistoryByKeys(listOf("e1")).size)
        // The artist ref a3 is stored with its name although no change names it.
        assertEquals(listOf("Three"), dao.getArtists(listOf("a3")).map { it.name })
        // A first sync backs the database up before applying anything.
        assertTrue(File(dir, "music.db.sync-backup").exists() && store.awaitState().lastBackupAt > 0)

        // The second page starts at newSeq and reaches the end, so hasMore is false.
        val second = phone.sync(SyncRequest("p1", "n2", first.newSeq))
        assertFalse(second.hasMore)
        // It holds the rest of the log in order: likes s501 to s600, then a2 from l601, then a1
        // from the applied c1.
        assertEquals((501..600).map { "s$it" } + listOf("a2", "a1"), second.changes.map { it.key })
    }

    @Test
    fun pausedSyncLeavesHistoryAloneAndTheWindowsCheckDoesNothingHere() = runBlocking {
        val (phone) = paired("p1")
        val request = SyncRequest("p1", "n", 0, listOf(change("h1", "history", "e1", null, 4_000, "ADD")), listOf(EventWire("e1", 4_000, "v9", device = "p1")))
        manager.pauseSync()
        // While paused the request is answered but its history event is not stored; after resume
        // the same request stores it.
        phone.sync(request)
        assertEquals(0, dao.getHistoryByKeys(listOf("e1")).size)
        manager.resumeSync()
        phone.sync(request)
        assertEquals(1, dao.getHistoryByKeys(listOf("e1")).size)
        // Here the Windows network check leaves no problem in state.
        manager.checkWindowsNetwork()
        assertEquals(null, manager.state.value.problem)
    }

    @Test
    fun recordsLocalChangesOnlyWhilePairedAndOutsideTheSync() = runBlocking {
        val recorder = koin.get<LibrarySync>()
        // v0 is set while no phone is paired and is not recorded.
        recorder.setPreference("song_like", "v0", true)
        store.updateState { it.copy(phones = listOf(PairedPhone("p1", "Pixel", "android", "00", 0))) }
        // v1 is set while p1 is paired and is recorded.
        recorder.setPreference("song_like", "v1", true)
        // v2 is written inside SyncDispatchers.write, whose SyncMarker marks sync work, so it is
        // not recorded.
        withContext(SyncDispatchers.write) { recorder.setPreference("song_like", "v2", true) }
        koin.get<PlaylistDao>().insertPlaylist(PlaylistRecord(title = "Mix"))
        val playlist = dao.getPlaylistRecords().single()
        // syncPlaylist gives the new playlist a syncId and records an lp change under it.
        recorder.syncPlaylist(playlist.id)
        val syncId = dao.getPlaylist(playlist.id)!!.syncId!!
        // Only v1 and the playlist's lp change reach the log.
        assertEquals(listOf("song_like" to "v1", "lp" to syncId), dao.getChangesSince(0, 10).map { it.type to it.key })
    }

    @Test
    fun importsLoginsOnlyAfterTheUserApproves() = runBlocking {
        val (phone) = paired("p1")
        val account = GoogleAccountWire("a@example.org", "A", "", null, 0, null, true, "cookie")
        // The bundle holds one Google account and a Last.fm login, offered as GOOGLE and LASTFM.
        val bundle = LibraryMappers.json.encodeToString(LoginBundle.serializer(), LoginBundle(listOf(account), LastfmLogin("sk", "me"))).encodeToByteArray()
        for (approve in listOf(true, false)) {
            // send runs in async, so the test can answer the offer while the phone waits for its
            // ack.
            val ack = async(Dispatchers.IO) { phone.send(3, bundle) }
            assertEquals(ReceivedLogins("Pixel", listOf(LoginSyncService.GOOGLE, LoginSyncService.LASTFM)), manager.receivedLogins.first { it != null })
            manager.completePendingApproval(approve)
            val imported = LoginSyncCodec.json.decodeFromString(LoginSyncAck.serializer(), ack.await().second.decodeToString()).imported
            // Approval imports both services; declining acks an empty list.
            assertEquals(if (approve) listOf("GOOGLE", "LASTFM") else emptyList(), imported)
        }
        // Over both rounds only the approved one imported anything: one account and one Last.fm
        // session.
        assertEquals(listOf(account), accounts)
        assertEquals(listOf("me:sk"), lastfm)
    }

    @Test
    fun loginsAreDroppedWhenNobodyAnswersIn100Seconds() = runTest {
        store.updateState { it.copy(phones = listOf(PairedPhone("p1", "Pixel", "android", "00", 0))) }
        val bundle = LoginSyncCodec.json.encodeToString(LoginBundle.serializer(), LoginBundle(lastfm = LastfmLogin("sk", "me"))).encodeToByteArray()
        // Nobody answers, so handleLoginBundle waits out the time on the virtual clock and acks an
        // empty list.
        val ack = manager.handleLoginBundle("p1", bundle).decodeToString()
        assertEquals(LoginSyncAck(emptyList()), LoginSyncCodec.json.decodeFromString(LoginSyncAck.serializer(), ack))
        // The virtual clock shows the wait lasted exactly 100 seconds.
        assertEquals(100_000L, currentTime)
        assertEquals(emptyList<String>(), lastfm)
    }

    @Test
    fun forgottenPhonesAreRevokedAndAPhoneCanRemoveItself() = runBlocking {
        val (p1, p2, p3) = paired("p1", "p2", "p3")
        // One local change is in the log before any phone is forgotten.
        dao.saveChangeRecord(ChangeRecord("l1", "song_like", "s1", "SET", "1", 1_000, "desk"))
        manager.forgetPhone("p1")
        // A forgotten phone is answered REVOKED.
        assertEquals(Phone.REVOKED, p1.send(2, ByteArray(0)).first)
        // p2's send with 4 is answered OK, and afterwards its send with 2 is DENIED rather than
        // REVOKED: it removed itself.
        assertEquals(Phone.OK, p2.send(4, ByteArray(0)).first)
        assertEquals(Phone.DENIED, p2.send(2, ByteArray(0)).first)
        // The log keeps its change while p3 is still paired.
        assertEquals(1, dao.getChangesSince(0, 10).size)
        manager.forgetAllPhones()
        assertEquals(Phone.REVOKED, p3.send(2, ByteArray(0)).first)
        // Only the forgotten phones, p1 and p3, are revoked; p2 is not.
        assertEquals(listOf("p1", "p3"), store.awaitState().revoked.map { it.phoneId })
        // With no phone left paired, the change log is emptied.
        assertEquals(0, dao.getChangesSince(0, 10).size)
    }
}
