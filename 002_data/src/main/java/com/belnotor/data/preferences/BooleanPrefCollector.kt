package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored flag as text, falling back to "FALSE" when unset.
class BooleanPrefCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Stored text is forwarded unchanged; only an absent key produces the uppercase "FALSE".
        downstream.emit(value[PreferenceKeys.booleanPrefKey()] ?: "FALSE")
    }
}
