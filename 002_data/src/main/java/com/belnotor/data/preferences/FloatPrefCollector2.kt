/*
 * Turns each preference snapshot into a Float parsed from a setting stored as text.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FloatPrefCollector2(
    private val downstream: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing or unparseable text gives 0.45f: "0.8" emits 0.8f, "x" emits 0.45f.
        val value = value[PreferenceKeys.floatValueKey]?.toFloatOrNull() ?: 0.45f
        // The local value shadows the parameter, so this sends the parsed number, not the
        // snapshot.
        downstream.emit(value)
    }
}
