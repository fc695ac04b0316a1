/*
 * Forwards the Int stored under intKey for every Preferences snapshot it receives.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IntPreferenceCollector<T>(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits 0, which looks the same as a stored 0.
        val title: Int = value[PreferenceKeys.intKey()] ?: 0
        downstream.emit(title)
    }
}
