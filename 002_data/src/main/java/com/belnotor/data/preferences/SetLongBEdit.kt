/*
 * Edit action passed to DataStore's edit that writes the Long under longKeyB, replacing any
 * earlier value.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLongBEdit(
    private val value: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.longKeyB()] = value
    }
}
