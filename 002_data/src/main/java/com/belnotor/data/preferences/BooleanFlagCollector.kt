/*
 * Turns each DataStore Preferences snapshot into one string for the downstream collector. If the
 * flag key is absent, it emits "FALSE".
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BooleanFlagCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val text = value[PreferenceKeys.booleanFlagKey()] ?: "FALSE"
        downstream.emit(text)
    }
}
