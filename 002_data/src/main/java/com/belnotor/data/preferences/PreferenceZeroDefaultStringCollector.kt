/*
 * Forwards the zero-default string preference from each Preferences snapshot downstream, emitting
 * the string "0" when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferenceZeroDefaultStringCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        return downstream.emit(value[PreferenceKeys.zeroDefaultStringKey()] ?: "0")
    }
}
