/*
 * Maps each Preferences snapshot to the Long stored under longPrefKey and emits it downstream,
 * substituting 0L when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LongPrefCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.longPrefKey()] ?: 0L)
    }
}
