package com.belnotor.domain.data.model.history

import kotlinx.datetime.LocalDateTime

/** A row of `history`: one play. [deviceId] is null for plays on this device. */
data class EventRecord(
    val id: Long = 0,
    val playedAt: LocalDateTime,
    val videoId: String,
    val albumBrowseId: String?,
    val durationSecond: Long,
    val listenedSecond: Long,
    val syncId: String?,
    val deviceId: String?,
)
