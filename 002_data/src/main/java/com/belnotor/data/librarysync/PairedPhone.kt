package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * A paired phone. [keyHex] holds the shared key as a hex string; [lastSyncAt] is
 * null until the first sync.
 */
@Serializable
data class PairedPhone(
    val phoneId: String,
    val name: String,
    val os: String,
    val keyHex: String,
    val since: Long,
    val lastSyncAt: Long? = null,
)
