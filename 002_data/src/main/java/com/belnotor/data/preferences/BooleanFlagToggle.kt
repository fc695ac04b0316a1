/*
 * Saves the enabled flag in the store's DataStore as text under the enabled key.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

internal class BooleanFlagToggle(
    private val enabled: Boolean,
    private val store: PreferenceKeys,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        if (enabled) {
            // The stored value is the string "TRUE" or "FALSE", not a Boolean, so anything reading
            // this key gets text back.
            store.dataStore.edit { preferences -> preferences[PreferenceKeys.enabledKey()] = "TRUE" }
        } else {
            store.dataStore.edit { preferences -> preferences[PreferenceKeys.enabledKey()] = "FALSE" }
        }
}
