package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Action that writes an optional string preference. `null` clears the key.
 */
internal class SetOptionalStringEdit(
    private val value: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        if (value == null) {
            preferences.remove(PreferenceKeys.optionalStringKey())
        } else {
            // An empty string is stored as-is, so readers can tell an empty value from a cleared
            // key.
            preferences[PreferenceKeys.optionalStringKey()] = value
        }
    }
}
