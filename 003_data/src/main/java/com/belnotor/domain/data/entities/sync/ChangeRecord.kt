package com.belnotor.domain.data.entities.sync

/**
 * One row of the local change log (`sync_change`): a library change to send to paired phones or one
 * received from them. [seq] is the row's local sequence number, the paging cursor; null until stored.
 */
data class ChangeRecord(
    val id: String,
    val type: String,
    val key: String,
    val action: String,
    val value: String?,
    val timestamp: Long,
    val personal_data_id: String,
    val seq: Long? = null,
)
