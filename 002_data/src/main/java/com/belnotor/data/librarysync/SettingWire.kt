package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * A single setting as sent over the wire: its type and its value as a string.
 */
@Serializable
data class SettingWire(
    val type: String,
    val value: String,
)
