/*
 * Reads the string under PreferenceKeys.booleanStringKey from each Preferences snapshot and
 * forwards it to the wrapped downstream collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BooleanStringPrefCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes "FALSE", so downstream never receives null.
        val value = value[PreferenceKeys.booleanStringKey] ?: "FALSE"
        downstream.emit(value)
    }
}
