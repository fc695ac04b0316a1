package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension for Boolean preferences.
 * Boolean values are stored as "TRUE" or "FALSE" strings.
 */
suspend fun MutablePreferences.setBooleanPreference(value: Boolean) {
    // Readers must match these exact uppercase strings, since the key holds text, not a Boolean.
    this[PreferenceKeys.booleanKey()] = if (value) "TRUE" else "FALSE"
}
