package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for trimmed String preferences.
 */
suspend fun MutablePreferences.setTrimmedStringPreference(value: String) {
    // Only leading and trailing whitespace is cut: "  a b " stores "a b", and blank input stores
    // "".
    this[PreferenceKeys.trimmedStringKey()] = value.trim()
}
