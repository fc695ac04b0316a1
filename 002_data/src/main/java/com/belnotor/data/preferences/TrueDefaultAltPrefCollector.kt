package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored string, or "TRUE" when the key is unset.
class TrueDefaultAltPrefCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    /**
     * Reads trueDefaultAltKey, not trueDefaultKey; each key falls back to TRUE on its own.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.trueDefaultAltKey()] ?: "TRUE")
    }
}
