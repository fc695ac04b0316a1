package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for float preferences clamped to the range 0..1.
 */
suspend fun MutablePreferences.setClampedFloatPreference(value: Float) {
    // Out-of-range input is clamped, not rejected: 1.5 stores 1.0, -0.2 stores 0.0.
    this[PreferenceKeys.clampedFloatKey()] = value.coerceIn(0f, 1f)
}
