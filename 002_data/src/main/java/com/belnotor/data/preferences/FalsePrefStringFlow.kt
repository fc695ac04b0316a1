/*
 * Turns each Preferences snapshot from the wrapped flow into one string; every collector starts
 * its own upstream collection.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * FalsePrefStringFlow: a string.
 * Like HallPrefStringFlow: reads PreferenceKeys.toggleSettingKey(), by default "FALSE".
 */
class FalsePrefStringFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { prefs ->
            val str = prefs[PreferenceKeys.toggleSettingKey()] ?: "FALSE"
            // Emits once per snapshot, so an unchanged value is sent again when other keys change.
            collector.emit(str)
        }
    }
}
