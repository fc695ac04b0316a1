package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for Long preferences.
 */
suspend fun MutablePreferences.setLongPreference(value: Long) {
    // The value is stored unchanged; zero and negative values are kept.
    this[PreferenceKeys.longKey()] = value
}
