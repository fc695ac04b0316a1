/*
 * Sets the text key of the caller's mutable preferences to the given string, stored as it is.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class PutTextPref(
    private val value: String,
) {
    suspend operator fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences[PreferenceKeys.textPrefKey()] = value
    }
}
