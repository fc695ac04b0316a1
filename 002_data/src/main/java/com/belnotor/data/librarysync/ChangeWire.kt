/*
 * Serializable change record carrying an id, entity, key, op, timestamp and device string.
 */
package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Value, meta and setVideoId default to null, so decoding accepts input without them.
 */
@Serializable
data class ChangeWire(
    val id: String,
    val entity: String,
    val key: String,
    val op: String,
    val value: String? = null,
    val at: Long,
    val device: String,
    val meta: PlaylistMeta? = null,
    val setVideoId: String? = null,
)
