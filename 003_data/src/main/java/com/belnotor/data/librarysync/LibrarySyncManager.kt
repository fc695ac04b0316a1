package com.belnotor.data.librarysync

import com.belnotor.common.logging.AppLogger as Logger
import com.belnotor.data.db.LibraryDao
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.loginsync.LoginBundle
import com.belnotor.data.loginsync.LoginSyncAck
import com.belnotor.data.loginsync.LoginSyncCodec
import com.belnotor.data.loginsync.LoginSyncManager
import com.belnotor.domain.data.model.librarysync.LibrarySyncPairingState
import com.belnotor.domain.data.model.librarysync.LibrarySyncProblem
import com.belnotor.domain.data.model.librarysync.LibrarySyncState
import com.belnotor.domain.data.model.librarysync.PendingSettings
import com.belnotor.domain.data.model.librarysync.ReceivedLogins
import com.belnotor.domain.data.model.librarysync.SyncPeer
import com.belnotor.domain.data.model.loginsync.LoginSyncService
import com.belnotor.domain.data.model.loginsync.NetAddress
import com.belnotor.domain.repository.LibrarySyncApi
import java.net.BindException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.simpmusic.loginsync.LoginSyncServer
import org.simpmusic.loginsync.PairingCode
import org.simpmusic.loginsync.PairingKeys
import org.simpmusic.loginsync.PhoneHello

class LibrarySyncManager(
    private val syncPrefs: SyncStateStore,
    private val syncClient: LibrarySync,
    private val peerDao: LibraryDao,
    private val sessionManager: EventRepository,
    private val loginSyncStore: LoginSyncManager,
    private val database: MusicDatabase,
) : LibrarySyncApi,
    LoginSyncServer.Listener {
    /**
     * SupervisorJob keeps one failing child, such as a pairing timer, from cancelling the state
     * collector or other jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val loginSyncServer = LoginSyncServer(this)
    private val startLock = Mutex()
    private val peerLock = Mutex()

    private val mutableState = MutableStateFlow(LibrarySyncState())
    override val state: StateFlow<LibrarySyncState> = mutableState.asStateFlow()

    private val mutablePairingState = MutableStateFlow<LibrarySyncPairingState>(LibrarySyncPairingState.Idle)
    override val pairingState: StateFlow<LibrarySyncPairingState> = mutablePairingState.asStateFlow()

    private val mutablePendingSettings = MutableStateFlow<PendingSettings?>(null)
    override val pendingSettings: StateFlow<PendingSettings?> = mutablePendingSettings.asStateFlow()

    private val mutableReceivedLogins = MutableStateFlow<ReceivedLogins?>(null)
    override val receivedLogins: StateFlow<ReceivedLogins?> = mutableReceivedLogins.asStateFlow()

    private val loginLock = Mutex()

    @Volatile
    private var pendingApproval: CompletableDeferred<Boolean>? = null

    @Volatile
    override var deviceName: String = ""
        private set

    @Volatile
    override var pairingSecret: ByteArray? = null
        private set

    private var timeoutJob: Job? = null
    private var addresses: List<NetAddress> = emptyList()
    private var selectedAddress: NetAddress? = null

    init {
        scope.launch {
            syncPrefs.state.collect { syncState -> mutableState.update { it.copy(syncState = syncState) } }
        }
    }

    override suspend fun initialize() {
        startLock.withLock {
            deviceName = syncPrefs.awaitStateString()
            val now = currentTimeMillis()
            val syncState =
                syncPrefs.updateState { state ->
                    state.copy(
                        // Pending phones are kept for 30 days.
                        pendingPhones = state.pendingPhones.filter { now - it.addedAt < 2_592_000_000L },
                    )
                }
            // The server runs only while some phone, paired or pending, may still connect.
            if (syncState.pairedPhones.isNotEmpty() || syncState.pendingPhones.isNotEmpty()) startServer()
        }
    }

    override suspend fun startPairing() {
        startLock.withLock {
            deviceName = syncPrefs.awaitStateString()
            mutablePairingState.value = LibrarySyncPairingState.Starting
            val discovered = withContext(Dispatchers.IO) { discoverServiceAddresses() }.map { NetAddress(it.ip, it.port) }
            // On an empty result the previous addresses and selection stay untouched and no secret
            // is made.
            if (discovered.isEmpty()) {
                mutablePairingState.value = LibrarySyncPairingState.NoNetwork
                return@withLock
            }
            addresses = discovered
            // A previously chosen address is kept if it was rediscovered; otherwise the first
            // discovered one is used.
            selectedAddress = selectedAddress?.takeIf { it in discovered } ?: discovered.first()
            pairingSecret = PairingKeys.generate()
            if (startServer()) {
                mutablePairingState.value = buildWaitingState()
                // Cancelling the old timer gives a restarted pairing a full five minutes rather
                // than the remainder of the earlier window.
                timeoutJob?.cancel()
                // The pairing window closes after five minutes.
                timeoutJob = scope.launch { delay(300_000L); cancelPairing() }
            } else {
                // Clearing the secret lets stopServerIfIdle treat the manager as idle;
                // problemDetail was filled in by startServer's catch.
                pairingSecret = null
                mutablePairingState.value = LibrarySyncPairingState.Failed(LibrarySyncProblem.PORT_IN_USE, state.value.problemDetail)
            }
        }
    }

    override fun selectAddress(address: NetAddress) {
        // This applies only while Waiting and only for addresses from the last discovery, since
        // buildWaitingState requires both to be set.
        if (mutablePairingState.value is LibrarySyncPairingState.Waiting && address in addresses) {
            selectedAddress = address
            mutablePairingState.value = buildWaitingState()
        }
    }

    override suspend fun cancelPairing() {
        startLock.withLock {
            pairingSecret = null
            timeoutJob?.cancel()
            mutablePairingState.value = LibrarySyncPairingState.Idle
            stopServerIfIdle()
        }
    }

    private fun buildWaitingState(): LibrarySyncPairingState.Waiting {
        // This requires selectedAddress and pairingSecret to be set; otherwise checkNotNull throws
        // IllegalStateException.
        val preferred = checkNotNull(selectedAddress)
        // The code carries only the chosen IP, not every discovered address.
        val dialIps = listOf(preferred.ip)
        val secret = checkNotNull(pairingSecret)
        return LibrarySyncPairingState.Waiting(
            PairingCode(dialIps, 48517, secret).code(),
            addresses,
            preferred,
        )
    }

    override suspend fun forgetPhone(phoneId: String) {
        peerLock.withLock {
            syncPrefs.updateState { state -> state.removePhone(phoneId) }
            // Peers are cleared only once no paired phone remains.
            if (syncPrefs.awaitState().pairedPhones.isEmpty()) peerDao.clearPeers()
        }
        // startLock is taken after peerLock is released, so the two are never held together here.
        startLock.withLock { stopServerIfIdle() }
    }

    override suspend fun forgetAllPhones() {
        peerLock.withLock {
            // Paired phones become pending with a fresh addedAt, so their keys stay reachable
            // through getPendingPhoneKey until initialize drops them 30 days later.
            syncPrefs.updateState { state ->
                state.copy(
                    pairedPhones = emptyList(),
                    pendingPhones =
                        state.pendingPhones +
                            state.pairedPhones.map { it.copy(addedAt = currentTimeMillis()) },
                    pendingLogin = null,
                    pendingPairing = null,
                )
            }
            peerDao.clearPeers()
        }
        startLock.withLock { stopServerIfIdle() }
    }

    override suspend fun pauseSync() {
        sessionManager.pause()
    }

    override suspend fun resumeSync() {
        sessionManager.resume()
    }

    override suspend fun checkWindowsNetwork() {
        // On other systems the state is left unchanged.
        if (!System.getProperty("os.name").orEmpty().startsWith("Windows")) return
        val categories = withContext(Dispatchers.IO) { readWindowsNetworkCategories() }
        val isPublic = categories.any { it.equals("Public", ignoreCase = true) }
        mutableState.update { current ->
            when {
                isPublic -> current.copy(problem = LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK, problemDetail = null)

                // This clears only the public-network problem and leaves any other problem in
                // place.
                current.problem == LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK -> current.copy(problem = null)

                else -> current
            }
        }
    }

    private suspend fun startServer(): Boolean =
        try {
            loginSyncServer.start()
            mutableState.update {
                // Only PORT_IN_USE is cleared on success; other problems remain.
                if (it.problem == LibrarySyncProblem.PORT_IN_USE) it.copy(problem = null, problemDetail = null) else it
            }
            true
        } catch (e: Exception) {
            // Cancellation is rethrown so it is not reported as a server failure.
            if (e is CancellationException) throw e
            Logger.w("LibrarySync", "server did not start", e)
            mutableState.update {
                it.copy(
                    problem = if (e is BindException) LibrarySyncProblem.PORT_IN_USE else LibrarySyncProblem.FAILED,
                    problemDetail = e.message,
                )
            }
            false
        }

    private suspend fun stopServerIfIdle() {
        val syncState = syncPrefs.awaitState()
        // The server stops only when nothing is paired, nothing is pending and no pairing window
        // is open.
        if (syncState.pairedPhones.isEmpty() && syncState.pendingPhones.isEmpty() && pairingSecret == null) {
            loginSyncServer.stop()
        }
    }

    private fun SyncPrefsState.removePhone(phoneId: String): SyncPrefsState {
        // An unknown id returns the state unchanged.
        val phone = pairedPhones.firstOrNull { it.id == phoneId } ?: return this
        return copy(
            pairedPhones = pairedPhones - phone,
            pendingPhones = pendingPhones + phone.copy(addedAt = currentTimeMillis()),
        )
    }

    override suspend fun completePairing(hello: PhoneHello): ByteArray {
        val key = PairingKeys.generate()
        // syncClient.sync() runs only when no phone is paired yet, before the new phone is saved.
        if (syncPrefs.awaitState().pairedPhones.isEmpty()) syncClient.sync()
        syncPrefs.updateState { state ->
            val others = state.pairedPhones.filterNot { it.id == hello.id }
            state.copy(
                pairedPhones =
                    others +
                        PairedPhone(
                            id = hello.id,
                            address = hello.address,
                            name = hello.name,
                            pairingKey = PairingKeys.encodeHex(key),
                            addedAt = currentTimeMillis(),
                        ),
                pendingPhones = state.pendingPhones.filterNot { it.id == hello.id },
            )
        }
        pairingSecret = null
        timeoutJob?.cancel()
        mutablePairingState.value = LibrarySyncPairingState.Paired(SyncPeer(hello.id, hello.address, hello.name))
        Logger.i("LibrarySync", "paired with ${hello.name}")
        return key
    }

    /**
     * This reads the current value without suspending and returns null for an unknown id.
     */
    override fun getPairedPhoneKey(phoneId: String): ByteArray? =
        syncPrefs.state.value.pairedPhones
            .find { it.id == phoneId }
            ?.pairingKey
            ?.let { PairingKeys.decodeHex(it) }

    override fun getPendingPhoneKey(phoneId: String): ByteArray? =
        syncPrefs.state.value.pendingPhones
            .find { it.id == phoneId }
            ?.pairingKey
            ?.let { PairingKeys.decodeHex(it) }

    override suspend fun onPhoneDisconnected(phoneId: String) {
        // Nothing to clean up.
    }

    override suspend fun removePairedPhone(phoneId: String) {
        syncPrefs.updateState { state ->
            state.copy(
                pairedPhones = state.pairedPhones.filterNot { it.id == phoneId },
            )
        }
        if (syncPrefs.awaitState().pairedPhones.isEmpty()) peerDao.clearPeers()
        // This is launched in the manager's scope, so the call returns without waiting for
        // startLock.
        scope.launch { startLock.withLock { stopServerIfIdle() } }
    }

    override suspend fun handleSyncRequest(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray =
        peerLock.withLock {
            // first throws NoSuchElementException for an unpaired id before anything is decoded or
            // marked as syncing.
            val phone = syncPrefs.awaitState().pairedPhones.first { it.id == phoneId }
            val request = LibraryMappers.json.decodeFromString(SyncRequest.serializer(), payload.decodeToString())
            mutableState.update { it.copy(syncing = true) }
            try {
                // Changes are requested from one year before the phone was added.
                val firstSync = phone.addedAt - 365L * 24 * 60 * 60 * 1000
                val since = fromEpochMillisDefault(firstSync).toEpochMillisUtc()
                val response =
                    syncClient.syncLibrary(request, phone.address, since) {
                        LibrarySyncDbWriter.writeTo(database, syncPrefs)
                    }
                // lastSeenAt advances only when syncLibrary returns without throwing.
                val now = currentTimeMillis()
                syncPrefs.updateState { state ->
                    state.copy(
                        pairedPhones =
                            state.pairedPhones.map {
                                if (it.id == phoneId) it.copy(lastSeenAt = now) else it
                            },
                        lastPhoneSeenAt = now,
                    )
                }
                LibraryMappers.json.encodeToString(SyncResponse.serializer(), response).encodeToByteArray()
            } finally {
                // The finally block resets syncing even when the sync throws.
                mutableState.update { it.copy(syncing = false) }
            }
        }

    override suspend fun handleLoginBundle(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray {
        // An unpaired id throws here before the payload is decoded.
        val phone = syncPrefs.awaitState().pairedPhones.first { it.id == phoneId }
        val bundle = LoginSyncCodec.json.decodeFromString(LoginBundle.serializer(), payload.decodeToString())
        val services = LoginSyncCodec.extractServices(bundle)

        // Only one bundle waits for approval at a time; others are answered with an empty ack.
        val applied: List<LoginSyncService> =
            if (services.isNotEmpty() && loginLock.tryLock()) {
                try {
                    val approval = CompletableDeferred<Boolean>()
                    pendingApproval = approval
                    mutableReceivedLogins.value = ReceivedLogins(phone.address, services)
                    // If 100 seconds pass with no answer, the result is null, which applies
                    // nothing, the same as a refusal.
                    val approved = withTimeoutOrNull(100_000L) { approval.await() }
                    if (approved == true) loginSyncStore.applyBundle(bundle) else emptyList()
                } finally {
                    // After this, a late completePendingApproval finds no pending approval and
                    // does nothing.
                    pendingApproval = null
                    mutableReceivedLogins.value = null
                    loginLock.unlock()
                }
            } else {
                emptyList()
            }

        return LoginSyncCodec.json
            .encodeToString(LoginSyncAck.serializer(), LoginSyncAck(applied.map { it.name }))
            .encodeToByteArray()
    }

    override fun completePendingApproval(approved: Boolean) {
        // Only the first completion counts; later calls, or calls with nothing pending, have no
        // effect.
        pendingApproval?.complete(approved)
    }
}
