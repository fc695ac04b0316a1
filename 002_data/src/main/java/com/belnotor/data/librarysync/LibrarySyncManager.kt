package com.belnotor.data.librarysync

import com.belnotor.common.logging.AppLogger
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.db.SyncDao
import com.belnotor.data.loginsync.LoginBundle
import com.belnotor.data.loginsync.LoginBundleCodec
import com.belnotor.data.loginsync.LoginBundleSyncer
import com.belnotor.data.loginsync.LoginSyncAck
import com.belnotor.domain.service.LibrarySyncService
import com.belnotor.domain.data.model.librarysync.LibrarySyncPairingState
import com.belnotor.domain.data.model.librarysync.LibrarySyncProblem
import com.belnotor.domain.data.model.librarysync.LibrarySyncState
import com.belnotor.domain.data.model.librarysync.PendingSettings
import com.belnotor.domain.data.model.librarysync.ReceivedLogins
import com.belnotor.domain.data.model.librarysync.SyncPeer
import com.belnotor.domain.data.model.loginsync.NetAddress
import org.simpmusic.loginsync.PairingCodeBuilder
import org.simpmusic.loginsync.PairingCrypto
import org.simpmusic.loginsync.PairingServer
import org.simpmusic.loginsync.PhoneHello
import java.net.BindException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LibrarySyncManager(
    private val syncPrefsStore: LibrarySyncStore,
    private val syncRelay: LibrarySyncer,
    private val pairedPhoneDao: SyncDao,
    private val loginSyncController: LoginSyncController,
    private val loginBundleSyncer: LoginBundleSyncer,
    private val database: MusicDatabase,
) : LibrarySyncService,
    PairingServer.PairingServerListener {
    /**
     * SupervisorJob keeps one failed child from cancelling the collector and timers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val pairingServer = PairingServer(this)
    private val syncMutex = Mutex()
    private val requestMutex = Mutex()
    private val syncStateFlow = MutableStateFlow(LibrarySyncState())
    override val syncState: StateFlow<LibrarySyncState> = syncStateFlow.asStateFlow()
    private val pairingStateFlow = MutableStateFlow<LibrarySyncPairingState>(LibrarySyncPairingState.Idle)
    override val pairingState: StateFlow<LibrarySyncPairingState> = pairingStateFlow.asStateFlow()
    private val pendingSettingsFlow = MutableStateFlow<PendingSettings?>(null)
    override val pendingSettings: StateFlow<PendingSettings?> = pendingSettingsFlow.asStateFlow()
    private val receivedLoginsFlow = MutableStateFlow<ReceivedLogins?>(null)
    override val receivedLogins: StateFlow<ReceivedLogins?> = receivedLoginsFlow.asStateFlow()
    private val stateMutex = Mutex()

    @Volatile
    private var pairingResult: CompletableDeferred<Boolean>? = null

    @Volatile
    override var hostName: String = ""
        private set

    @Volatile
    override var pairingKey: ByteArray? = null
        private set
    private var pairingJob: Job? = null
    private var discoveredAddresses: List<NetAddress> = emptyList()
    private var selectedAddress: NetAddress? = null

    init {
        scope.launch {
            // pendingSettings mirrors the store's pendingResult for as long as this scope lives.
            syncPrefsStore.state.collect { state ->
                pendingSettingsFlow.value = state.pendingResult
            }
        }
    }

    override suspend fun restoreSyncPrefs() {
        syncMutex.withLock {
            hostName = syncPrefsStore.readStateString()
            val now = SyncUtils.nowMillis()
            val state =
                syncPrefsStore.updateState {
                    // Pending (revoked) entries older than 2_592_000_000 ms, i.e. 30 days, are
                    // dropped on restore; the server starts only if a paired or pending phone is
                    // left.
                    it.copy(revoked = it.revoked.filter { revoked -> now - revoked.updatedAt < 2_592_000_000L })
                }
            if (state.phones.isNotEmpty() || state.revoked.isNotEmpty()) {
                startServer()
            }
        }
    }

    override fun selectAddress(address: NetAddress) {
        // Ignored unless a pairing is waiting and the address came from the last discovery.
        if (pairingStateFlow.value is LibrarySyncPairingState.Waiting && address in discoveredAddresses) {
            selectedAddress = address
            pairingStateFlow.value = buildWaitingState()
        }
    }

    override suspend fun pairWithPhone(hello: PhoneHello): ByteArray {
        val key = PairingCrypto.randomKey()
        // Playlists are synced only when this is the first paired phone.
        if (syncPrefsStore.awaitReady().phones.isEmpty()) {
            syncRelay.syncLibraryPlaylists()
        }
        // Replaces any entry with the same id and removes that id from the pending list.
        syncPrefsStore.updateState { addPairedPhone(hello, key, it) }
        // Ends the pairing window; cancelling the timer keeps it from later resetting Paired to
        // Idle.
        pairingKey = null
        pairingJob?.cancel()
        pairingStateFlow.value = LibrarySyncPairingState.Paired(SyncPeer(hello.id, hello.name, hello.platform))
        AppLogger.d("LibrarySync", "paired with ${hello.platform}")
        return key
    }

    override fun getPairedPhoneKey(phoneId: String): ByteArray? =
        syncPrefsStore.state.value.phones
            .find { it.id == phoneId }
            ?.pairingKey
            ?.let { PairingCrypto.decode(it) }

    override fun getPendingPhoneKey(phoneId: String): ByteArray? =
        syncPrefsStore.state.value.revoked
            .find { it.id == phoneId }
            ?.pairingKey
            ?.let { PairingCrypto.decode(it) }

    override suspend fun removePairedPhone(phoneId: String) {
        requestMutex.withLock {
            // An unknown id leaves the state unchanged; the phone keeps its key in the pending
            // list with a fresh updatedAt.
            syncPrefsStore.updateState { it.moveToPending(phoneId) }
            // The DAO is cleared only once the last paired phone is gone.
            if (syncPrefsStore.awaitReady().phones.isEmpty()) {
                pairedPhoneDao.clear()
            }
        }
        // Taken after requestMutex is released, so the two locks are never held together.
        syncMutex.withLock {
            notifyPeers()
        }
    }

    override suspend fun forgetPhone(phoneId: String) {
        syncPrefsStore.updateState { state ->
            state.copy(phones = state.phones.filterNot { it.id == phoneId })
        }
        if (syncPrefsStore.awaitReady().phones.isEmpty()) {
            pairedPhoneDao.clear()
        }
        // Launched rather than awaited, so this returns before peers are notified.
        scope.launch { syncMutex.withLock { notifyPeers() } }
    }

    override suspend fun handleSyncRequest(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray =
        requestMutex.withLock {
            val state = syncPrefsStore.awaitReady()
            // Throws NoSuchElementException if phoneId is not paired; pending phones are not
            // searched.
            val phone = state.phones.first { it.id == phoneId }
            val request =
                SpotiFlacJson.decodeFromString(
                    SyncRequest.serializer(),
                    payload.decodeToString(),
                )
            // Reset in finally, so running goes back to false even when the sync throws.
            syncStateFlow.update { it.copy(running = true) }
            try {
                val since =
                    SyncUtils.toEpochMillisInTimeZone(
                        SyncUtils.fromEpochMillis(
                            phone.updatedAt - 31_536_000_000L,
                        ),
                    )
                val response =
                    syncRelay.syncLibrary(request, phone.name, since) {
                        SyncDatabaseWriter.write(database, syncPrefsStore)
                    }
                val now = SyncUtils.nowMillis()
                syncPrefsStore.updateState { it.touchPhone(now, phoneId) }
                SpotiFlacJson
                    .encodeToString(SyncResponse.serializer(), response)
                    .encodeToByteArray()
            } finally {
                syncStateFlow.update { it.copy(running = false) }
            }
        }

    override suspend fun handleLoginRequest(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray {
        val state = syncPrefsStore.awaitReady()
        val phone = state.phones.first { it.id == phoneId }
        // Unlike sync requests, this does not take requestMutex.
        val bundle = LoginBundleCodec.json().decodeFromString<LoginBundle>(payload.decodeToString())
        val services = LoginBundleCodec.services(bundle)
        // Only one confirmation is shown at a time; while one is open, further bundles import nothing.
        val logins =
            if (services.isNotEmpty() && stateMutex.tryLock()) {
                try {
                    val result = CompletableDeferred<Boolean>()
                    pairingResult = result
                    receivedLoginsFlow.value = ReceivedLogins(phone.name, services)
                    val accepted =
                        withTimeoutOrNull(100_000L) {
                            result.await()
                        } == true
                    if (accepted) loginBundleSyncer.syncBundle(bundle) else emptyList()
                } finally {
                    pairingResult = null
                    receivedLoginsFlow.value = null
                    stateMutex.unlock()
                }
            } else {
                emptyList()
            }
        return LoginBundleCodec.json()
            .encodeToString(
                LoginSyncAck(imported = logins.map { it.name }),
            ).encodeToByteArray()
    }

    override fun completePairing(accepted: Boolean) {
        // Does nothing when no prompt is open; a second answer to the same prompt is ignored by
        // CompletableDeferred.
        pairingResult?.complete(accepted)
    }

    override suspend fun stopPairing() {
        syncMutex.withLock {
            pairingKey = null
            pairingJob?.cancel()
            pairingStateFlow.value = LibrarySyncPairingState.Idle
            notifyPeers()
        }
    }

    private fun buildWaitingState(): LibrarySyncPairingState.Waiting {
        // Both selectedAddress and pairingKey must be set first, or checkNotNull throws
        // IllegalStateException.
        val address = checkNotNull(selectedAddress)
        // The code holds only the selected IP and the fixed port 48517, not the whole address
        // list.
        return LibrarySyncPairingState.Waiting(
            code =
                PairingCodeBuilder(
                    addresses = listOf(address.ip),
                    port = 48517,
                    pairingKey = checkNotNull(pairingKey),
                ).build(),
            addresses = discoveredAddresses,
            selectedAddress = address,
        )
    }

    override suspend fun clearPairedPhones() {
        requestMutex.withLock {
            // Every paired phone becomes pending with a fresh timestamp, so it is kept for another
            // 30 days; the pending source and result are cleared too.
            syncPrefsStore.updateState { it.refreshPhoneTimes() }
            pairedPhoneDao.clear()
        }
        syncMutex.withLock { notifyPeers() }
    }

    override suspend fun startLoginSync() {
        loginSyncController.start()
    }

    override suspend fun resumeLoginSync() {
        loginSyncController.resume()
    }

    // A network with the Windows "Public" profile is reported as a sync problem.
    override suspend fun checkNetworkProfile() {
        // On other systems the method returns early and any existing problem is left unchanged.
        val osName = System.getProperty("os.name") ?: ""
        if (!osName.startsWith("Windows")) {
            return
        }
        val categories =
            withContext(Dispatchers.IO) {
                readNetworkCategories()
            }
        val isPublic = categories.any { it.equals("Public", ignoreCase = true) }
        syncStateFlow.update {
            when {
                isPublic -> it.copy(problem = LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK, problemDetail = null)
                // Only the public-network problem is cleared; other problems stay.
                it.problem == LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK -> it.copy(problem = null)
                else -> it
            }
        }
    }

    override fun initialize() {}

    private suspend fun startServer(): Boolean =
        try {
            pairingServer.start()
            syncStateFlow.update {
                // A successful start clears only PORT_IN_USE; other problems are kept.
                if (it.problem == LibrarySyncProblem.PORT_IN_USE) {
                    it.copy(problem = null, problemDetail = null)
                } else {
                    it
                }
            }
            true
        } catch (failure: Exception) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being recorded as
            // FAILED.
            if (failure is CancellationException) throw failure
            AppLogger.e("LibrarySync", "server did not start", failure)
            val problem =
                when (failure) {
                    is BindException -> LibrarySyncProblem.PORT_IN_USE
                    else -> LibrarySyncProblem.FAILED
                }
            syncStateFlow.update { it.copy(problem = problem, problemDetail = failure.message) }
            false
        }

    // The server is only stopped once no phone is paired or pending and no pairing is running.
    private suspend fun notifyPeers() {
        val state = syncPrefsStore.awaitReady()
        if (state.phones.isNotEmpty() || state.revoked.isNotEmpty() || pairingKey != null) {
            return
        }
        pairingServer.announce()
    }

    override suspend fun startPairing() {
        syncMutex.withLock {
            hostName = syncPrefsStore.readStateString()
            pairingStateFlow.value = LibrarySyncPairingState.Starting
            val addresses =
                withContext(Dispatchers.IO) {
                    discoverPeerAddresses()
                }.map { NetAddress(it.ip, it.port) }
            if (addresses.isEmpty()) {
                pairingStateFlow.value = LibrarySyncPairingState.NoNetwork
            } else {
                discoveredAddresses = addresses
                // Keeps the earlier choice if it was discovered again, otherwise falls back to the
                // first address.
                selectedAddress = selectedAddress?.takeIf { it in addresses } ?: addresses.first()
                pairingKey = PairingCrypto.randomKey()
                // On failure the key is cleared and problemDetail, just written by startServer, is
                // passed on.
                if (!startServer()) {
                    pairingKey = null
                    pairingStateFlow.value =
                        LibrarySyncPairingState.Failed(
                            problem = LibrarySyncProblem.PORT_IN_USE,
                            detail = syncStateFlow.value.problemDetail,
                        )
                } else {
                    pairingStateFlow.value = buildWaitingState()
                    // Any earlier timer is cancelled so only one 300_000 ms (5 minute) timeout can
                    // end the window.
                    pairingJob?.cancel()
                    pairingJob =
                        scope.launch {
                            // The pairing window closes itself after 300_000 ms (5 minutes).
                            delay(300_000L)
                            stopPairing()
                        }
                }
            }
        }
    }

    /**
     * True for every phone except the one with this id; addPairedPhone uses it to drop the old
     * entry.
     */
    private fun PairedPhone.isActiveOn(id: String): Boolean = this.id != id

    private fun addPairedPhone(
        hello: PhoneHello,
        key: ByteArray,
        state: SyncPrefsState,
    ): SyncPrefsState =
        state.copy(
            phones =
                state.phones
                    .filter {
                        it.isActiveOn(hello.id)
                    } +
                    PairedPhone(
                        id = hello.id,
                        name = hello.name,
                        platform = hello.platform,
                        pairingKey = PairingCrypto.encode(key),
                        updatedAt = SyncUtils.nowMillis(),
                    ),
            revoked = state.revoked.filter { it.isInactiveOn(hello.id) },
        )

    private fun SyncPrefsState.moveToPending(id: String): SyncPrefsState {
        val phone = phones.firstOrNull { it.id == id } ?: return this
        return copy(
            phones = phones - phone,
            revoked = revoked + phone.copy(updatedAt = SyncUtils.nowMillis()),
        )
    }

    private fun SyncPrefsState.refreshPhoneTimes(): SyncPrefsState =
        copy(
            phones = emptyList(),
            revoked =
                revoked +
                    phones
                        .map {
                            it.copy(
                                updatedAt = SyncUtils.nowMillis(),
                            )
                        },
            pendingSource = null,
            pendingResult = null,
        )

    private fun SyncPrefsState.touchPhone(
        now: Long,
        phoneId: String,
    ): SyncPrefsState =
        copy(
            phones =
                phones.map {
                    if (it.id == phoneId) {
                        it.copy(touchedAt = now)
                    } else {
                        it
                    }
                },
            lastSyncAt = now,
        )

    /**
     * Same test as isActiveOn, applied to the pending list.
     */
    private fun PairedPhone.isInactiveOn(id: String): Boolean = this.id != id
}
