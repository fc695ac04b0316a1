/*
 * Reads the string under booleanTextKey from each Preferences snapshot and passes exactly one
 * string downstream per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BooleanTextPreferenceCollector<T>(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits the literal "FALSE".
        val title: String = value[PreferenceKeys.booleanTextKey()] ?: "FALSE"
        downstream.emit(title)
    }
}
