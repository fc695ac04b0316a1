package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that converts Preferences to a non-null String value.
 *
 * When the preference is not present, "FALSE" is emitted.
 */
class PreferenceBooleanStringCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The default is the uppercase literal "FALSE"; case-sensitive comparisons against "false"
        // will not match it.
        return downstream.emit(value[PreferenceKeys.booleanStringKey()] ?: "FALSE")
    }
}
