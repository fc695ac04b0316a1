package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for Float preferences.
 */
suspend fun MutablePreferences.setFloatPreference(value: Float) {
    // The value is stored unchanged, with no range check or rounding.
    this[PreferenceKeys.floatKey()] = value
}
