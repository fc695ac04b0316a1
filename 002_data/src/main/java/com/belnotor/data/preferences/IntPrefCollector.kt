/*
 * Forwards each Preferences snapshot downstream as the Int stored under intPrefKey, emitting 0
 * when the key is missing.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IntPrefCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.intPrefKey()] ?: 0)
    }
}
