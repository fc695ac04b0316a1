package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Decoding fails without nonce, newSeq or hasMore; omitted lists become empty and settings null.
 */
@Serializable
internal data class SyncResponse(
    val nonce: String,
    val acked: List<String> = emptyList(),
    val changes: List<ChangeWire> = emptyList(),
    val events: List<EventWire> = emptyList(),
    val refs: SyncRefs = SyncRefs(),
    val newSeq: Long,
    val hasMore: Boolean,
    val settings: SettingsWire? = null,
    val resend: List<String> = emptyList(),
)
