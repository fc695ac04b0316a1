/*
 * Forwards the string stored under a caller-supplied key name in each Preferences snapshot to
 * downstream, with one emission per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class PreferenceKeyCollector(
    private val downstream: FlowCollector<String?>,
    private val key: String
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unlike the fixed-default collectors, a missing key emits null, which is why downstream
        // accepts String?.
        val mappedValue = value[stringPreferencesKey(key)]
        downstream.emit(mappedValue)
    }
}
