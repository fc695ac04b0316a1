package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for nullable string preferences.
 * Handles null values by removing the key instead of setting it to null.
 */
suspend fun MutablePreferences.setNullableStringPreference(value: String?) {
    // Null clears the entry, so later reads see the key as absent.
    if (value == null) {
        this.remove(PreferenceKeys.nullableStringKey())
    } else {
        // An empty string is written as a value and does not clear the key.
        this[PreferenceKeys.nullableStringKey()] = value
    }
}
