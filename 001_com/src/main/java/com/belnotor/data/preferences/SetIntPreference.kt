package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Type-safe extension function for Int preferences; stores the fixed value 31.
 */
suspend fun MutablePreferences.setIntPreference() {
    // The value is not a parameter, so every call writes 31 over any earlier value.
    this[PreferenceKeys.intKey()] = 31
}
