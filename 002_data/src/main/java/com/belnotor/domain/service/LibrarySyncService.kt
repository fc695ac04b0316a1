/*
 * Interface through which library sync with a phone is driven and observed. Four state flows
 * expose sync progress, pairing progress, pending settings and received logins. The pairing
 * methods cover starting a pairing, choosing an address, taking a phone's hello, and accepting or
 * refusing the phone. The request methods answer sync and login requests passed as raw bytes. The
 * remaining methods stop pairing or clear the paired phones.
 */
package com.belnotor.domain.service

import com.belnotor.domain.data.model.librarysync.LibrarySyncPairingState
import com.belnotor.domain.data.model.librarysync.LibrarySyncState
import com.belnotor.domain.data.model.librarysync.PendingSettings
import com.belnotor.domain.data.model.librarysync.ReceivedLogins
import com.belnotor.domain.data.model.loginsync.NetAddress
import kotlinx.coroutines.flow.StateFlow
import org.simpmusic.loginsync.PhoneHello

/**
 * Library sync as a service; LibrarySyncManager implements it beside
 * LibrarySyncRepository, and each member does what its counterpart there does.
 */
interface LibrarySyncService {
    val syncState: StateFlow<LibrarySyncState>
    val pairingState: StateFlow<LibrarySyncPairingState>
    val pendingSettings: StateFlow<PendingSettings?>
    val receivedLogins: StateFlow<ReceivedLogins?>

    /** As initialize(). */
    suspend fun restoreSyncPrefs()

    suspend fun startPairing()

    fun selectAddress(address: NetAddress)

    /** As the server listener's completePairing(hello). */
    suspend fun pairWithPhone(hello: PhoneHello): ByteArray

    /**
     * Keys for paired phones and for pending phones are looked up separately; both lookups are
     * nullable, so an unmatched phone id yields no key.
     */
    fun getPairedPhoneKey(phoneId: String): ByteArray?

    fun getPendingPhoneKey(phoneId: String): ByteArray?

    suspend fun handleSyncRequest(phoneId: String, payload: ByteArray): ByteArray

    /** As the server listener's handleLoginBundle. */
    suspend fun handleLoginRequest(phoneId: String, payload: ByteArray): ByteArray

    /** As completePendingApproval. */
    fun completePairing(accepted: Boolean)

    /** As cancelPairing(). */
    suspend fun stopPairing()

    /** As forgetAllPhones(). */
    suspend fun clearPairedPhones()

    /** As checkWindowsNetwork(). */
    suspend fun checkNetworkProfile()
}
