/*
 * Turns each Preferences snapshot into one string for the wrapped downstream collector.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BlankStringPreferenceCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes an empty string, so every snapshot still emits.
        val stringValue = value[blankStringPreferenceKey] ?: ""
        downstream.emit(
            stringValue,
        )
    }
}
