/*
 * Forwards the optional string setting under stringValueKey from each preference snapshot, leaving
 * an unset setting as null for the reader to handle.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Helper collector for String?
class StringPrefCollector3(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key emits null; every snapshot emits, even if this key is unchanged.
        downstream.emit(value[PreferenceKeys.stringValueKey])
    }
}
