/*
 * Extracts one optional string entry from each Preferences snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RawPreferenceCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot without the key emits null instead of being skipped.
        downstream.emit(value[PreferenceKeys.optionalValueKey()])
    }
}
