/*
 * Serializable record of one sync reply, carrying acknowledged ids, changes, events, refs,
 * optional settings, resend ids, a new sequence number and a more-data flag.
 */
package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from the decoded input, but nonce, newSeq and hasMore
 * have no default and so must be present.
 */
@Serializable
data class SyncResponse(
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
