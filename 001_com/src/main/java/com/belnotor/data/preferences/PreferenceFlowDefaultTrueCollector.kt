/*
 * For each Preferences snapshot, passes on the string stored under defaultTrueKey.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PreferenceFlowDefaultTrueCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, "TRUE" is emitted, so an empty snapshot still emits.
        collector.emit(value[PreferenceKeys.defaultTrueKey()] ?: "TRUE")
    }
}
