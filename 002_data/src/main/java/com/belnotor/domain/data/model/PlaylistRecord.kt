package com.belnotor.domain.data.model

import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * A row of `local_playlist`: a playlist kept on this device. [remoteId] is its YouTube playlist id,
 * [tracks] its video ids, [syncId] the id it is synced under.
 */
data class PlaylistRecord(
    val id: Long = 0,
    val title: String,
    val thumbnail: String? = null,
    val remoteId: String? = null,
    val syncState: Int = 0,
    val tracks: List<String>? = null,
    val syncId: String? = null,
    val createdAt: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()),
)
