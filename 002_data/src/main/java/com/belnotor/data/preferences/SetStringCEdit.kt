/*
 * Edit action passed to DataStore's edit that stores the string as given, empty included, under
 * stringKeyC, overwriting any earlier value.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class SetStringCEdit(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.stringKeyC()] = value
    }
}
