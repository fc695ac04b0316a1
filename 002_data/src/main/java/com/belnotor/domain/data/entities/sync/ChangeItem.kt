package com.belnotor.domain.data.entities.sync

/** The change log's row. */
typealias ChangeItem = ChangeRecord

/** A change record built from its fields under the names the sync builders give them. */
fun ChangeItem(id: String, entityType: String, key: String, operation: String, value: String?, timestamp: Long, deviceId: String) =
    ChangeRecord(id, entityType, key, operation, value, timestamp, deviceId)
