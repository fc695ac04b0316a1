/*
 * Forwards the Int setting under intPreferenceKey from each snapshot. The key holds an Int
 * directly, so nothing is parsed, unlike the text-backed readers.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class IntPreferenceCollector2(private val downstream: FlowCollector<Int>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields 8000. Repeated equal values are re-emitted, not deduplicated.
        val numValue = value[intPreferenceKey] ?: 8000
        downstream.emit(
            numValue,
        )
    }
}
