package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored string, or "FALSE" when the key is unset.
class FalseDefaultPrefCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    /**
     * Emits once per upstream Preferences snapshot, even when this key's value is unchanged.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.falseDefaultKey()] ?: "FALSE")
    }
}
