package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * HallPrefStringFlow: a string.
 * Reads the setting's string value, by default "HALL".
 */
class HallPrefStringFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Every upstream Preferences snapshot causes an emission, even when this key is unchanged,
        // so collectors can see the same value repeated.
        flow.collect { prefs ->
            // The string under PreferenceKeys.presetSettingKey(), or "HALL" when it is absent
            val str = prefs[PreferenceKeys.presetSettingKey()] ?: "HALL"
            collector.emit(str)
        }
    }
}
