/*
 * Forwards the string stored under PreferenceKeys.stringKey() in each Preferences snapshot to the
 * downstream collector, or an empty string when absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferenceStringCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.stringKey()] ?: "")
    }
}
