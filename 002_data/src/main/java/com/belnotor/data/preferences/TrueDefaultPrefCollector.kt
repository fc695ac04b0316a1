package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored string, or "TRUE" when the key is unset.
class TrueDefaultPrefCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    /**
     * A stored string passes through as is; only an absent key yields TRUE.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.trueDefaultKey()] ?: "TRUE")
    }
}
