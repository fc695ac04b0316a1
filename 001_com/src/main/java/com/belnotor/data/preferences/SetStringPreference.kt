package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for String preferences.
 */
suspend fun MutablePreferences.setStringPreference(value: String) {
    // The value is stored unchanged, so an empty string is kept rather than removed.
    this[PreferenceKeys.stringKey()] = value
}
