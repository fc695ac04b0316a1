package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that converts Preferences to a non-null Int value.
 *
 * When the preference is not present, 0 is emitted.
 */
class PreferenceIntCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A stored 0 and a missing key both emit 0; downstream cannot tell them apart.
        return downstream.emit(value[PreferenceKeys.intKey()] ?: 0)
    }
}
