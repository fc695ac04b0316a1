/*
 * Edit action passed to DataStore's edit that writes the Long under longKeyA, replacing any
 * earlier value.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLongAEdit(
    private val value: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.longKeyA()] = value
    }
}
