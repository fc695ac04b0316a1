/*
 * Forwards the string under PreferenceKeys.falseDefaultKey() from each Preferences snapshot
 * downstream, with one emission per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FalseDefaultCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = PreferenceKeys.falseDefaultKey()
        // An absent key is reported as the literal "FALSE", so downstream never receives null.
        val mappedValue = value[key] ?: "FALSE"
        downstream.emit(mappedValue)
    }
}
