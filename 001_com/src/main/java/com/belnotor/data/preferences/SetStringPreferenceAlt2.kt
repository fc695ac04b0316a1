/*
 * Stores a caller's string under the key from PreferenceKeys.stringKeyAlt2().
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension for String preferences.
 */
suspend fun MutablePreferences.setStringPreferenceAlt2(value: String) {
    // Overwrites any earlier value under this key, without trimming.
    this[PreferenceKeys.stringKeyAlt2()] = value
}
