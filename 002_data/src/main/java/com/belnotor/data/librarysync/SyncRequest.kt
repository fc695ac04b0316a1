package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

// Request envelope for a library sync.
@Serializable
data class SyncRequest(
    val deviceId: String,
    val nonce: String,
    val since: Long,
    val changes: List<ChangeWire> = emptyList(),
    val events: List<EventWire> = emptyList(),
    val refs: SyncRefs = SyncRefs(),
    val settings: SettingsWire? = null,
)
