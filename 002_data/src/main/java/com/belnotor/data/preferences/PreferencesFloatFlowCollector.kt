package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class PreferencesFloatFlowCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Preferences> {
    /**
     * For example, "1.5" emits 1.5f and "abc" emits 0f, which a stored "0" also gives.
     */
    override suspend fun emit(value: Preferences) {
        // Stored as a string; unparsable or missing values fall back to 0
        downstream.emit(value[floatKey()]?.toFloatOrNull() ?: 0f)
    }
}
