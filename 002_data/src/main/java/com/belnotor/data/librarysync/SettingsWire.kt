package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * Settings map keyed by setting name, together with the time of the last change.
 */
@Serializable
data class SettingsWire(
    val changedAt: Long,
    val values: Map<String, SettingWire>,
)
