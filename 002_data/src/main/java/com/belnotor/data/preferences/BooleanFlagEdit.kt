/*
 * Applies one of two prebuilt edit actions to the store's DataStore, chosen by the enabled flag,
 * and returns the resulting Preferences.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

internal class BooleanFlagEdit(
    private val enabled: Boolean,
    private val store: PreferenceKeys,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        if (enabled) store.dataStore.edit(SetEnabledTrueEdit()) else store.dataStore.edit(SetEnabledFalseEdit())
}
