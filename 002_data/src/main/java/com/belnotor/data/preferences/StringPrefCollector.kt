/*
 * For each Preferences snapshot, emits downstream the string stored under stringPrefKey, or an
 * empty string when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StringPrefCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.stringPrefKey()] ?: "")
    }
}
