package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reads the setting's string value as a Float, by default 0.35f.
 */
class FloatPrefFlowDefault035(private val flow: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect { prefs ->
            // The string of PreferenceKeys.amountSettingKey(), parsed as a Float
            val raw = prefs[PreferenceKeys.amountSettingKey()]
            // Parsing expects a dot as the decimal mark: "0.5" gives 0.5f, while "0,5" or an empty
            // string falls back to 0.35f.
            val f = raw?.toFloatOrNull() ?: 0.35f
            collector.emit(f)
        }
    }
}
