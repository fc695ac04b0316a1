/*
 * Turns each Preferences snapshot into one string for the wrapped downstream collector.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class FalseStringPreferenceCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields the literal text "FALSE", not a Boolean, so every snapshot still
        // emits.
        val stringValue = value[falseStringPreferenceKey] ?: "FALSE"
        downstream.emit(
            stringValue,
        )
    }
}
