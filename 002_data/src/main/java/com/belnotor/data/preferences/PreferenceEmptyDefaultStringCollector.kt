/*
 * Forwards the empty-default string preference from each Preferences snapshot downstream, emitting
 * an empty string when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferenceEmptyDefaultStringCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        return downstream.emit(value[PreferenceKeys.emptyDefaultStringKey()] ?: "")
    }
}
