/*
 * Models the pairing window as a sealed set of states for screens to show. Waiting carries the
 * code, every discovered address and the one chosen; Paired names the phone; Failed holds the
 * problem and an optional detail.
 */
package com.belnotor.domain.data.model.librarysync

import com.belnotor.domain.data.model.loginsync.NetAddress

/** The pairing window: closed, opening, waiting for a phone with a code to show, paired or failed. */
sealed interface LibrarySyncPairingState {
    data object Idle : LibrarySyncPairingState

    data object Starting : LibrarySyncPairingState

    data object NoNetwork : LibrarySyncPairingState

    data class Waiting(val code: String, val addresses: List<NetAddress>, val selectedAddress: NetAddress) : LibrarySyncPairingState

    data class Paired(val peer: SyncPeer) : LibrarySyncPairingState

    data class Failed(val problem: LibrarySyncProblem, val detail: String?) : LibrarySyncPairingState
}
