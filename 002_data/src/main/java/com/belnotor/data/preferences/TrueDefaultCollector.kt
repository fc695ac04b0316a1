/*
 * Forwards the string under PreferenceKeys.trueDefaultKey() from each Preferences snapshot
 * downstream, with one emission per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TrueDefaultCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = PreferenceKeys.trueDefaultKey()
        // An absent key is reported as the literal "TRUE", so downstream never receives null.
        val mappedValue = value[key] ?: "TRUE"
        downstream.emit(mappedValue)
    }
}
