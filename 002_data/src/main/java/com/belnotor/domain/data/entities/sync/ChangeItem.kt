package com.belnotor.domain.data.entities.sync

/** The change log's row under the name SyncUtils, LibrarySyncer2 and LibrarySyncMappersKt use. */
typealias ChangeItem = ChangeRecord

/** A change record built with LibrarySyncer2's argument names. */
fun ChangeItem(id: String, entityType: String, key: String, operation: String, value: String?, timestamp: Long, deviceId: String) =
    ChangeRecord(id, entityType, key, operation, value, timestamp, deviceId)
