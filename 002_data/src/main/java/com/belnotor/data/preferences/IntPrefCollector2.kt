/*
 * Turns each preference snapshot into an Int parsed from a setting stored as text.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IntPrefCollector2(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing or unparseable text gives 400: "12" emits 12, "abc" emits 400.
        val value = value[PreferenceKeys.intValueKey]?.toIntOrNull() ?: 400
        // Here value is the parsed Int, which shadows the snapshot parameter.
        downstream.emit(value)
    }
}
