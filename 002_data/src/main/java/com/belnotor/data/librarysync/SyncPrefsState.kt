/*
 * Holds this device's sync preferences as one immutable, serializable value: its identifier,
 * paired desktop and phones, revoked peers, sync and backup times, and incoming settings awaiting
 * a decision.
 */
package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode stored data that lacks some
 * fields.
 */
@Serializable
data class SyncPrefsState(
    val deviceId: String? = null,
    val desktop: PairedDesktop? = null,
    val lastServerSeq: Long = 0,
    /** Phones paired with this device. */
    val phones: List<PairedPhone> = emptyList(),
    /** Peers this device has revoked. */
    val revoked: List<PairedPhone> = emptyList(),
    val lastSyncAt: Long? = null,
    /** Last backup time. */
    val lastBackupAt: Long = 0,
    val settingsHash: Int? = null,
    val settingsChangedAt: Long = 0,
    val pendingSettings: SettingsWire? = null,
    val pendingSettingsFrom: String? = null,
    val dismissedSettingsAt: Long = 0,
) {
    /**
     * Only active pairings count: with no desktop and an empty phone list this is false, even if
     * revoked holds peers.
     */
    val hasPairing: Boolean get() = desktop != null || phones.isNotEmpty()
}
