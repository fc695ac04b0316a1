/*
 * Pairs phones over the local network, keeps the paired and pending phone lists in a persisted
 * store, and answers each paired phone's library sync and login-bundle requests. A pairing builds
 * a code from a chosen local address and a fresh random secret, starts the LoginSyncServer and
 * arms a five-minute timer; completing, cancelling or timing out clears the secret again. The
 * server starts when phones are known or a pairing begins, and the stop checks shut it down once
 * no paired phone, pending phone or running pairing is left. serverLock orders server start and
 * stop with pairing state, while phonesLock serializes phone list changes and sync requests.
 */
package com.belnotor.data.librarysync

import com.belnotor.common.logging.AppLogger
import com.belnotor.data.db.LibraryDao
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.loginsync.LoginBundle
import com.belnotor.data.loginsync.LoginSyncAck
import com.belnotor.data.loginsync.LoginSyncCodec
import com.belnotor.data.loginsync.LoginSyncManager
import com.belnotor.domain.service.LibrarySyncService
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
import kotlin.coroutines.CoroutineContext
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
import org.simpmusic.loginsync.PairingCrypto

/**
 * Hands itself to LoginSyncServer as its listener, so that server's callbacks reach the handlers
 * below; every override here comes from one of the three listed interfaces.
 */
class LibrarySyncManager(
    private val syncPrefs: SyncStateStore,
    private val librarySync: LibrarySync,
    private val peerDao: LibraryDao,
    private val eventRepository: EventRepository,
    private val loginSyncStore: LoginSyncManager,
    private val database: MusicDatabase,
    /** Where the pairing timer and the state mirrors run; tests hand in a virtual clock. */
    private val scopeContext: CoroutineContext = Dispatchers.IO,
) : LibrarySyncApi,
    LibrarySyncService,
    LoginSyncServer.Listener {
    /**
     * SupervisorJob keeps a failed child, such as one state mirror, from cancelling the other
     * mirror or the pairing timer; nothing in this class cancels the scope itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + scopeContext)
    private val syncServer = LoginSyncServer(this)
    /**
     * Held while the server is started or stopped and while pairing state changes, so a pairing
     * start and a stop check run one after the other.
     */
    private val serverLock = Mutex()
    /**
     * Held by the forget and clear methods while they rewrite the phone lists and for the whole of
     * each sync request, so those steps run one after another.
     */
    private val phonesLock = Mutex()

    /**
     * Merges the stored sync state, copied in by the first init block, with the problem,
     * problemDetail and running fields that only this class sets.
     */
    private val mutableSyncStateFlow = MutableStateFlow(LibrarySyncState())
    override val state: StateFlow<LibrarySyncState> = mutableSyncStateFlow.asStateFlow()

    private val mutablePairingStateFlow = MutableStateFlow<LibrarySyncPairingState>(LibrarySyncPairingState.Idle)
    override val pairingState: StateFlow<LibrarySyncPairingState> = mutablePairingStateFlow.asStateFlow()

    private val mutablePendingSettingsFlow = MutableStateFlow<PendingSettings?>(null)
    override val pendingSettings: StateFlow<PendingSettings?> = mutablePendingSettingsFlow.asStateFlow()

    private val mutableReceivedLoginsFlow = MutableStateFlow<ReceivedLogins?>(null)
    override val receivedLogins: StateFlow<ReceivedLogins?> = mutableReceivedLoginsFlow.asStateFlow()

    /**
     * Only tryLock is used on it, so a second login bundle never waits: it is turned away while
     * one prompt is open.
     */
    private val loginPromptLock = Mutex()

    /**
     * The prompt currently waiting for the user; the approval methods complete it, and it is null
     * whenever no login bundle is waiting.
     */
    @Volatile
    private var loginApproval: CompletableDeferred<Boolean>? = null

    @Volatile
    override var deviceName: String = ""
        private set

    /**
     * Set by startPairing and cleared when pairing completes, is cancelled, times out or the
     * server fails to start; the stop checks treat a non-null secret as a running pairing that
     * keeps the server up.
     */
    @Volatile
    override var pairingSecret: ByteArray? = null
        private set

    /**
     * Timer armed by startPairing; replaced on each new pairing and cancelled when pairing ends.
     */
    private var pairingTimeout: Job? = null
    /**
     * Local addresses found by the last startPairing; selectAddress accepts only members of this
     * list.
     */
    private var addresses: List<NetAddress> = emptyList()
    private var selectedAddress: NetAddress? = null

    // Second names of the store, the DAO and the device name.
    private val syncPrefsStore get() = syncPrefs
    private val pairedPhoneDao: LibraryDao get() = peerDao
    /**
     * Delegates to deviceName through a property reference, so assigning hostName sets deviceName.
     */
    private var hostName by this::deviceName
    /**
     * A second view of the same flow as state, so both always emit identical values.
     */
    override val syncState: StateFlow<LibrarySyncState> = mutableSyncStateFlow.asStateFlow()

    init {
        // Copies every stored state into the syncState field, leaving the problem and running
        // fields untouched.
        scope.launch {
            syncPrefs.state.collect { syncState -> mutableSyncStateFlow.update { it.copy(syncState = syncState) } }
        }
    }

    init {
        // Republishes the stored pending settings; pendingResult yields null when no settings are
        // pending.
        scope.launch {
            syncPrefsStore.state.collect { state ->
                mutablePendingSettingsFlow.value = state.pendingResult
            }
        }
    }

    /**
     * Loads the device id, prunes old pending phones and restarts the server if any phone is still
     * known; held under serverLock so it cannot interleave with startPairing.
     */
    override suspend fun initialize() {
        serverLock.withLock {
            deviceName = syncPrefs.awaitDeviceId()
            val now = currentTimeMillis()
            // Example: a pending phone whose since is 31 days old gives now - since =
            // 2,678,400,000 ms, not under 2,592,000,000, so it is dropped from the pending list.
            val syncState =
                syncPrefs.updateState { state ->
                    state.copy(
                        // Pending phones are kept for 30 days.
                        revoked = state.pendingPhones.filter { now - it.since < 2_592_000_000L },
                    )
                }
            if (syncState.pairedPhones.isNotEmpty() || syncState.pendingPhones.isNotEmpty()) startServer()
        }
    }

    /**
     * Does the same pruning and server restart as initialize, reading the pending list through
     * revoked. Example: a phone moved to pending 10 days ago gives 864,000,000 ms, under
     * 2,592,000,000, so it is kept.
     */
    override suspend fun restoreSyncPrefs() {
        serverLock.withLock {
            hostName = syncPrefsStore.awaitDeviceId()
            val now = SyncUtils.nowMillis()
            val state =
                syncPrefsStore.updateState {
                    it.copy(revoked = it.revoked.filter { revoked -> now - revoked.since < 2_592_000_000L })
                }
            if (state.phones.isNotEmpty() || state.revoked.isNotEmpty()) {
                startServer()
            }
        }
    }

    /**
     * Sets Starting, finds local addresses and, if any exist, creates a fresh secret, starts the
     * server and publishes Waiting; with no addresses the state becomes NoNetwork and nothing else
     * changes.
     */
    override suspend fun startPairing() {
        serverLock.withLock {
            hostName = syncPrefsStore.awaitDeviceId()
            mutablePairingStateFlow.value = LibrarySyncPairingState.Starting
            val addresses =
                withContext(Dispatchers.IO) {
                    discoverPeerAddresses()
                }.map { NetAddress(it.ip, it.port) }
            if (addresses.isEmpty()) {
                mutablePairingStateFlow.value = LibrarySyncPairingState.NoNetwork
            } else {
                this.addresses = addresses
                // Keeps the earlier choice when it is still among the new addresses, otherwise
                // falls back to the first one.
                selectedAddress = selectedAddress?.takeIf { it in addresses } ?: addresses.first()
                pairingSecret = PairingCrypto.randomKey()
                // A failed start drops the secret again, so the stop checks do not count a pairing
                // that never began; the detail recorded by startServer is copied into the Failed
                // state.
                if (!startServer()) {
                    pairingSecret = null
                    mutablePairingStateFlow.value =
                        LibrarySyncPairingState.Failed(
                            problem = LibrarySyncProblem.PORT_IN_USE,
                            detail = mutableSyncStateFlow.value.problemDetail,
                        )
                } else {
                    mutablePairingStateFlow.value = buildWaitingState()
                    // Cancels a timer left from an earlier pairing, so only the newest one can end
                    // pairing.
                    pairingTimeout?.cancel()
                    pairingTimeout =
                        scope.launch {
                            // 300,000 ms is five minutes; stopPairing then waits for serverLock,
                            // which the launching call has long released since launch does not
                            // wait for the timer.
                            delay(300_000L)
                            stopPairing()
                        }
                }
            }
        }
    }

    /**
     * Only acts while a pairing is Waiting and the address came from the last discovery; anything
     * else is ignored without error. It runs without serverLock.
     */
    override fun selectAddress(address: NetAddress) {
        if (mutablePairingStateFlow.value is LibrarySyncPairingState.Waiting && address in addresses) {
            selectedAddress = address
            mutablePairingStateFlow.value = buildWaitingState()
        }
    }

    /**
     * Ends pairing and returns to Idle; the server keeps running if any paired or pending phone
     * remains.
     */
    override suspend fun cancelPairing() {
        serverLock.withLock {
            pairingSecret = null
            pairingTimeout?.cancel()
            mutablePairingStateFlow.value = LibrarySyncPairingState.Idle
            stopServerIfIdle()
        }
    }

    /**
     * Same steps as cancelPairing, also reached from the pairing timer; its stop check reads the
     * stored lists as phones and revoked.
     */
    override suspend fun stopPairing() {
        serverLock.withLock {
            pairingSecret = null
            pairingTimeout?.cancel()
            mutablePairingStateFlow.value = LibrarySyncPairingState.Idle
            stopServerIfUnused()
        }
    }

    /**
     * checkNotNull throws IllegalStateException if the address or secret is missing; both callers
     * reach it only after startPairing has set both.
     */
    private fun buildWaitingState(): LibrarySyncPairingState.Waiting {
        val preferred = checkNotNull(selectedAddress)
        // Only the selected address goes into the code, even when several were found.
        val dialIps = listOf(preferred.ip)
        val secret = checkNotNull(pairingSecret)
        return LibrarySyncPairingState.Waiting(
            PairingCode(dialIps, 48517, secret).code(),
            addresses,
            preferred,
        )
    }

    /**
     * Moves the phone from paired to pending, clears the peer table once no phone is paired, then
     * lets the server stop if nothing needs it.
     */
    override suspend fun forgetPhone(phoneId: String) {
        phonesLock.withLock {
            syncPrefs.updateState { state -> state.removePhone(phoneId) }
            // An unknown phoneId leaves the lists unchanged, yet this check still runs and may
            // clear the peer table if no phone was paired.
            if (syncPrefs.awaitState().pairedPhones.isEmpty()) peerDao.clearPeers()
        }
        // serverLock is taken after phonesLock is released, so the two are never held together here.
        serverLock.withLock { stopServerIfIdle() }
    }

    /**
     * Moves every paired phone to pending with the current time as since, drops any pending
     * settings and clears the peer table.
     */
    override suspend fun forgetAllPhones() {
        phonesLock.withLock {
            // Paired phones become pending with a fresh since time, so their keys stay reachable
            // through getPendingPhoneKey until initialize drops them 30 days later.
            syncPrefs.updateState { state ->
                state.copy(
                    phones = emptyList(),
                    revoked =
                        state.pendingPhones +
                            state.pairedPhones.map { it.copy(since = currentTimeMillis()) },
                    pendingSettingsFrom = null,
                    pendingSettings = null,
                )
            }
            peerDao.clearPeers()
        }
        serverLock.withLock { stopServerIfIdle() }
    }

    /**
     * Reaches the same stored result as forgetAllPhones through unpairAllPhones, followed by the
     * unused-server check.
     */
    override suspend fun clearPairedPhones() {
        phonesLock.withLock {
            syncPrefsStore.updateState { it.unpairAllPhones() }
            pairedPhoneDao.clearPeers()
        }
        serverLock.withLock { stopServerIfUnused() }
    }

    override suspend fun pauseSync() {
        eventRepository.pause()
    }

    override suspend fun resumeSync() {
        eventRepository.resume()
    }

    /**
     * Does nothing off Windows; a missing os.name counts as not Windows.
     */
    override suspend fun checkWindowsNetwork() {
        if (!System.getProperty("os.name").orEmpty().startsWith("Windows")) return
        val categories = withContext(Dispatchers.IO) { readNetworkProfileCategories() }
        // Example: categories [Private, Public] give isPublic true; an empty list gives false.
        val isPublic = categories.any { it.equals("Public", ignoreCase = true) }
        mutableSyncStateFlow.update { current ->
            when {
                isPublic -> current.copy(problem = LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK, problemDetail = null)

                // A network that is no longer Public clears only its own problem, so a port
                // problem reported by startServer is kept.
                current.problem == LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK -> current.copy(problem = null)

                else -> current
            }
        }
    }

    // A network with the Windows "Public" profile is reported as a sync problem.
    override suspend fun checkNetworkProfile() {
        // Same check as checkWindowsNetwork; a missing os.name becomes an empty string and returns
        // here.
        val osName = System.getProperty("os.name") ?: ""
        if (!osName.startsWith("Windows")) {
            return
        }
        val categories =
            withContext(Dispatchers.IO) {
                readNetworkProfileCategories()
            }
        val isPublic = categories.any { it.equals("Public", ignoreCase = true) }
        mutableSyncStateFlow.update {
            when {
                isPublic -> it.copy(problem = LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK, problemDetail = null)
                it.problem == LibrarySyncProblem.WINDOWS_PUBLIC_NETWORK -> it.copy(problem = null)
                else -> it
            }
        }
    }

    /**
     * Starts the server and reports the result as a Boolean; on success it clears only a leftover
     * PORT_IN_USE problem, leaving other problems in place.
     */
    private suspend fun startServer(): Boolean =
        try {
            syncServer.start()
            mutableSyncStateFlow.update {
                if (it.problem == LibrarySyncProblem.PORT_IN_USE) {
                    it.copy(problem = null, problemDetail = null)
                } else {
                    it
                }
            }
            true
        } catch (failure: Exception) {
            // Cancellation is rethrown so a cancelled caller stops instead of being reported as a
            // server failure.
            if (failure is CancellationException) throw failure
            AppLogger.error("LibrarySync", "server did not start", failure)
            // A BindException, thrown when the port is taken, becomes PORT_IN_USE; any other
            // exception becomes FAILED, with its message kept as the detail.
            val problem =
                when (failure) {
                    is BindException -> LibrarySyncProblem.PORT_IN_USE
                    else -> LibrarySyncProblem.FAILED
                }
            mutableSyncStateFlow.update { it.copy(problem = problem, problemDetail = failure.message) }
            false
        }

    /**
     * Stops the server only when no phone is paired or pending and no pairing is running; every
     * caller holds serverLock.
     */
    private suspend fun stopServerIfIdle() {
        val syncState = syncPrefs.awaitState()
        if (syncState.pairedPhones.isEmpty() && syncState.pendingPhones.isEmpty() && pairingSecret == null) {
            syncServer.stop()
        }
    }

    // The server is only stopped once no phone is paired or pending and no pairing is running.
    private suspend fun stopServerIfUnused() {
        val state = syncPrefsStore.awaitState()
        if (state.phones.isNotEmpty() || state.revoked.isNotEmpty() || pairingSecret != null) {
            return
        }
        syncServer.stop()
    }

    /**
     * Returns the state unchanged when the phone is not paired; otherwise the phone joins the
     * pending list with since set to now, restarting its 30-day window.
     */
    private fun SyncPrefsState.removePhone(phoneId: String): SyncPrefsState {
        val phone = pairedPhones.firstOrNull { it.id == phoneId } ?: return this
        return copy(
            phones = pairedPhones - phone,
            revoked = pendingPhones + phone.copy(since = currentTimeMillis()),
        )
    }

    /**
     * Creates the phone's key, saves the phone as paired, ends the pairing and returns the key to
     * the caller.
     */
    override suspend fun completePairing(hello: PhoneHello): ByteArray {
        val key = PairingKeys.generate()
        // librarySync.sync() runs only when no phone is paired yet, before the new phone is saved.
        if (syncPrefs.awaitState().pairedPhones.isEmpty()) librarySync.sync()
        // A phone pairing again replaces its old entry and any pending entry with the same id is
        // removed, so afterwards the id appears once, in the paired list.
        syncPrefs.updateState { state ->
            val others = state.pairedPhones.filterNot { it.id == hello.id }
            state.copy(
                phones =
                    others +
                        PairedPhone(
                            phoneId = hello.id,
                            name = hello.name,
                            os = hello.platform,
                            keyHex = PairingKeys.encodeHex(key),
                            since = currentTimeMillis(),
                        ),
                revoked = state.pendingPhones.filterNot { it.id == hello.id },
            )
        }
        // Clears the secret and timer without taking serverLock; the server keeps running for the
        // newly paired phone.
        pairingSecret = null
        pairingTimeout?.cancel()
        mutablePairingStateFlow.value = LibrarySyncPairingState.Paired(SyncPeer(hello.id, hello.name, hello.platform))
        AppLogger.info("LibrarySync", "paired with ${hello.name}")
        return key
    }

    /**
     * Same steps as completePairing, with the key from PairingCrypto.randomKey and the new entry
     * built by addPairedPhone.
     */
    override suspend fun pairWithPhone(hello: PhoneHello): ByteArray {
        val key = PairingCrypto.randomKey()
        if (syncPrefsStore.awaitState().phones.isEmpty()) {
            librarySync.sync()
        }
        syncPrefsStore.updateState { addPairedPhone(hello, key, it) }
        pairingSecret = null
        pairingTimeout?.cancel()
        mutablePairingStateFlow.value = LibrarySyncPairingState.Paired(SyncPeer(hello.id, hello.name, hello.platform))
        AppLogger.debug("LibrarySync", "paired with ${hello.platform}")
        return key
    }

    /**
     * Reads the current snapshot without suspending; returns null when the phone is not paired.
     */
    override fun getPairedPhoneKey(phoneId: String): ByteArray? =
        syncPrefsStore.state.value.phones
            .find { it.id == phoneId }
            ?.keyHex
            ?.let { PairingCrypto.decode(it) }

    /**
     * Looks only in the pending list, which holds keys of forgotten phones until initialize prunes
     * them.
     */
    override fun getPendingPhoneKey(phoneId: String): ByteArray? =
        syncPrefsStore.state.value.revoked
            .find { it.id == phoneId }
            ?.keyHex
            ?.let { PairingCrypto.decode(it) }

    override suspend fun onPhoneDisconnected(phoneId: String) {
        // Nothing to clean up.
    }

    /**
     * Drops the phone from the paired list without moving it to pending, so getPendingPhoneKey
     * will not find its key afterwards.
     */
    override suspend fun removePairedPhone(phoneId: String) {
        syncPrefs.updateState { state ->
            state.copy(
                phones = state.pairedPhones.filterNot { it.id == phoneId },
            )
        }
        // The peer table is cleared only once the last paired phone is gone.
        if (syncPrefs.awaitState().pairedPhones.isEmpty()) peerDao.clearPeers()
        // This is launched in the manager's scope, so the call returns without waiting for
        // serverLock.
        scope.launch { serverLock.withLock { stopServerIfIdle() } }
    }

    /**
     * Decodes the phone's sync request, runs the library sync and encodes the response, all under
     * phonesLock so requests are handled one at a time.
     */
    override suspend fun handleSyncRequest(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray =
        phonesLock.withLock {
            val state = syncPrefsStore.awaitState()
            // first throws NoSuchElementException for a phoneId that is not paired, before running
            // is set.
            val phone = state.phones.first { it.id == phoneId }
            val request =
                LibraryMappers.json.decodeFromString(
                    SyncRequest.serializer(),
                    payload.decodeToString(),
                )
            // running is set only after decoding succeeds, and the finally block resets it however
            // the sync ends.
            mutableSyncStateFlow.update { it.copy(running = true) }
            try {
                // The sync window starts 31,536,000,000 ms (365 days) before the phone was paired,
                // then passes through SyncUtils' conversion. Example: since 40,000,000,000 gives
                // 8,464,000,000 before conversion.
                val since =
                    SyncUtils.toEpochMillisAtUtc(
                        SyncUtils.fromEpochMillis(
                            phone.since - 31_536_000_000L,
                        ),
                    )
                val response =
                    librarySync.syncLibrary(request, phone.name, since) {
                        // Handed to syncLibrary as a block that backs up the database and store;
                        // syncLibrary decides whether and when to run it.
                        LibrarySyncBackup.backUp(database, syncPrefsStore)
                    }
                val now = SyncUtils.nowMillis()
                // The last-sync time is written only after syncLibrary returns, so a failed sync
                // leaves it unchanged.
                syncPrefsStore.updateState { it.touchPhone(now, phoneId) }
                LibraryMappers.json
                    .encodeToString(SyncResponse.serializer(), response)
                    .encodeToByteArray()
            } finally {
                mutableSyncStateFlow.update { it.copy(running = false) }
            }
        }

    /**
     * Shows the received logins to the user and applies them only if approved within 100 seconds;
     * the ack lists the names of the services actually applied.
     */
    override suspend fun handleLoginBundle(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray {
        val phone = syncPrefs.awaitState().pairedPhones.first { it.id == phoneId }
        val bundle = LoginSyncCodec.json.decodeFromString(LoginBundle.serializer(), payload.decodeToString())
        val services = LoginSyncCodec.extractServices(bundle)

        // Only one bundle waits for approval at a time; others are answered with an empty ack.
        val applied: List<LoginSyncService> =
            if (services.isNotEmpty() && loginPromptLock.tryLock()) {
                try {
                    val approval = CompletableDeferred<Boolean>()
                    loginApproval = approval
                    mutableReceivedLoginsFlow.value = ReceivedLogins(phone.name, services)
                    // withTimeoutOrNull gives null after 100,000 ms; null and false both count as
                    // a refusal.
                    val approved = withTimeoutOrNull(100_000L) { approval.await() }
                    if (approved == true) loginSyncStore.applyBundle(bundle) else emptyList()
                } finally {
                    // This finally block clears the prompt and releases the lock even if the wait
                    // is cancelled, so the next bundle can be shown.
                    loginApproval = null
                    mutableReceivedLoginsFlow.value = null
                    loginPromptLock.unlock()
                }
            } else {
                emptyList()
            }

        return LoginSyncCodec.json
            .encodeToString(LoginSyncAck.serializer(), LoginSyncAck(applied.map { it.name }))
            .encodeToByteArray()
    }

    /**
     * Same prompt flow as handleLoginBundle, reading the phone list through phones.
     */
    override suspend fun handleLoginRequest(
        phoneId: String,
        payload: ByteArray,
    ): ByteArray {
        val state = syncPrefsStore.awaitState()
        // first throws NoSuchElementException if the phone is not paired, before any prompt
        // appears.
        val phone = state.phones.first { it.id == phoneId }
        // Unlike sync requests, this does not take phonesLock.
        val bundle = LoginSyncCodec.json.decodeFromString<LoginBundle>(payload.decodeToString())
        val services = LoginSyncCodec.extractServices(bundle)
        // Only one confirmation is shown at a time; while one is open, further bundles import nothing.
        val logins =
            if (services.isNotEmpty() && loginPromptLock.tryLock()) {
                try {
                    val result = CompletableDeferred<Boolean>()
                    loginApproval = result
                    mutableReceivedLoginsFlow.value = ReceivedLogins(phone.name, services)
                    val accepted =
                        withTimeoutOrNull(100_000L) {
                            result.await()
                        } == true
                    if (accepted) loginSyncStore.applyBundle(bundle) else emptyList()
                } finally {
                    loginApproval = null
                    mutableReceivedLoginsFlow.value = null
                    loginPromptLock.unlock()
                }
            } else {
                emptyList()
            }
        return LoginSyncCodec.json
            .encodeToString(
                LoginSyncAck(imported = logins.map { it.name }),
            ).encodeToByteArray()
    }

    /**
     * Answers the open login prompt; with no prompt open, or one already answered, the call has no
     * effect, since complete on a finished CompletableDeferred returns false.
     */
    override fun completePairing(accepted: Boolean) {
        loginApproval?.complete(accepted)
    }

    /**
     * Gives the same answer to the open prompt as completePairing(accepted).
     */
    override fun completePendingApproval(approved: Boolean) {
        loginApproval?.complete(approved)
    }

    private fun PairedPhone.hasOtherIdThan(id: String): Boolean = this.id != id

    /**
     * Builds the new state for pairWithPhone: the phone replaces any paired entry with its id and
     * leaves the pending list.
     */
    private fun addPairedPhone(
        hello: PhoneHello,
        key: ByteArray,
        state: SyncPrefsState,
    ): SyncPrefsState =
        state.copy(
            phones =
                state.phones
                    .filter {
                        it.hasOtherIdThan(hello.id)
                    } +
                    PairedPhone(
                        phoneId = hello.id,
                        name = hello.name,
                        os = hello.platform,
                        keyHex = PairingCrypto.encode(key),
                        since = SyncUtils.nowMillis(),
                    ),
            revoked = state.revoked.filter { it.hasOtherIdThan(hello.id) },
        )


    /**
     * Every paired phone moves to pending with since set to now, and pending settings are dropped.
     */
    private fun SyncPrefsState.unpairAllPhones(): SyncPrefsState =
        copy(
            phones = emptyList(),
            revoked =
                revoked +
                    phones
                        .map {
                            it.copy(
                                since = SyncUtils.nowMillis(),
                            )
                        },
            pendingSettingsFrom = null,
            pendingSettings = null,
        )

    /**
     * Stamps now on the matching phone and on the store as a whole; an unknown phoneId changes
     * only the store-wide lastSyncAt.
     */
    private fun SyncPrefsState.touchPhone(
        now: Long,
        phoneId: String,
    ): SyncPrefsState =
        copy(
            phones =
                phones.map {
                    if (it.id == phoneId) {
                        it.copy(lastSyncAt = now)
                    } else {
                        it
                    }
                },
            lastSyncAt = now,
        )
}

// Other names for the stored phone lists and phone fields.
private val SyncPrefsState.pairedPhones get() = phones
private val SyncPrefsState.pendingPhones get() = revoked
/**
 * Pairs the pending settings with their source; null when no settings are pending, whatever
 * pendingSettingsFrom holds.
 */
private val SyncPrefsState.pendingResult get() = pendingSettings?.let { PendingSettings(pendingSettingsFrom, it) }
private val PairedPhone.id get() = phoneId
