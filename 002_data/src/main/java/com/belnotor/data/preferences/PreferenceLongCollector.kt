/*
 * Adapts a Long collector to take Preferences snapshots, forwarding the value under
 * PreferenceKeys.longKey(), or 0 when that key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferenceLongCollector(private val downstream: FlowCollector<Long>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.longKey()] ?: 0)
    }
}
