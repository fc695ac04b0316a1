/*
 * Edit action for DataStore's edit that stores the flag under the flag key as the string "TRUE" or
 * "FALSE".
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetFlagEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.flagKey()] = if (enabled) "TRUE" else "FALSE"
    }
}
