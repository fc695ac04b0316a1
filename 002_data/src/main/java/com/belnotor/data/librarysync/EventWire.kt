package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Serializable wire form of a single listening event.
 */
@Serializable
data class EventWire(
    val syncId: String,
    val timestamp: Long,
    val videoId: String,
    val albumBrowseId: String? = null,
    val durationSecond: Long = 0,
    val listenedSecond: Long = 0,
    val artists: List<String> = emptyList(),
    val device: String,
)
