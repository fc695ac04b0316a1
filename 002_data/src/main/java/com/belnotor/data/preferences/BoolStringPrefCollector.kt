/*
 * Forwards each Preferences snapshot downstream as the string stored under boolStringPrefKey, or
 * "FALSE" when that key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BoolStringPrefCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.boolStringPrefKey()] ?: "FALSE")
    }
}
