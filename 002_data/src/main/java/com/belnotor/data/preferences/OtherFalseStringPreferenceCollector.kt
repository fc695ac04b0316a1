/*
 * Turns each Preferences snapshot into one string for the wrapped downstream collector.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class OtherFalseStringPreferenceCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields the text "FALSE", so every snapshot still emits.
        val stringValue = value[otherFalseStringPreferenceKey] ?: "FALSE"
        downstream.emit(
            stringValue,
        )
    }
}
