/*
 * For each Preferences snapshot, passes on the string stored under defaultFalseAltKey.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PreferenceFlowDefaultFalseAltCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, "FALSE" is emitted, so an empty snapshot still emits.
        collector.emit(value[PreferenceKeys.defaultFalseAltKey()] ?: "FALSE")
    }
}
