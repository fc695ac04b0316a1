/*
 * Forwards the string under PreferenceKeys.emptyDefaultKey() from each Preferences snapshot
 * downstream, with one emission per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EmptyDefaultCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = PreferenceKeys.emptyDefaultKey()
        // An absent key becomes an empty string, so downstream never receives null.
        val mappedValue = value[key] ?: ""
        downstream.emit(mappedValue)
    }
}
