/*
 * Declares what screens watch and call for library sync: flows for overall state, the pairing
 * window, and settings and logins waiting on the user, plus actions for pairing, forgetting
 * phones, pausing and the Windows network check.
 */
package com.belnotor.domain.repository

import com.belnotor.domain.data.model.librarysync.LibrarySyncPairingState
import com.belnotor.domain.data.model.librarysync.LibrarySyncState
import com.belnotor.domain.data.model.librarysync.PendingSettings
import com.belnotor.domain.data.model.librarysync.ReceivedLogins
import com.belnotor.domain.data.model.loginsync.NetAddress
import kotlinx.coroutines.flow.StateFlow

/** Library sync with paired phones, as the app's screens use it. */
interface LibrarySyncRepository {
    val state: StateFlow<LibrarySyncState>
    val pairingState: StateFlow<LibrarySyncPairingState>
    val pendingSettings: StateFlow<PendingSettings?>
    val receivedLogins: StateFlow<ReceivedLogins?>

    suspend fun initialize()

    suspend fun startPairing()

    fun selectAddress(address: NetAddress)

    suspend fun cancelPairing()

    suspend fun forgetPhone(phoneId: String)

    suspend fun forgetAllPhones()

    suspend fun pauseSync()

    suspend fun resumeSync()

    suspend fun checkWindowsNetwork()

    /**
     * Answers the login offer shown in receivedLogins: true imports the logins, false declines
     * them.
     */
    fun completePendingApproval(approved: Boolean)
}
