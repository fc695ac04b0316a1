package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reads the setting's string value as a Float, by default 0.3f.
 */
class FloatPrefFlowDefault03(private val flow: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect { prefs ->
            // The string of PreferenceKeys.levelSettingKey(), parsed as a Float
            val raw = prefs[PreferenceKeys.levelSettingKey()]
            // A missing key and a non-numeric string both fall back to 0.3f, so "0.5" gives 0.5f
            // and "abc" gives 0.3f.
            val f = raw?.toFloatOrNull() ?: 0.3f
            collector.emit(f)
        }
    }
}
