/*
 * Stores the flag as the text "TRUE" or "FALSE" under the flag key in one DataStore edit.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class FlagUpdateTask(
    private val flag: Boolean,
    private val keys: PreferenceKeys,
) {
    /**
     * The result is the preferences snapshot that edit returns once the write is applied.
     */
    suspend operator fun invoke(scope: CoroutineScope): Preferences =
        if (flag) {
            keys.dataStore.edit { preferences ->
                preferences[PreferenceKeys.flagKey()] = "TRUE"
            }
        } else {
            keys.dataStore.edit { preferences ->
                preferences[PreferenceKeys.flagKey()] = "FALSE"
            }
        }
}
