package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored text value, or an empty string when unset.
class TextPrefCollectorA(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key and a stored empty string both emit "", so downstream cannot tell them
        // apart.
        downstream.emit(value[PreferenceKeys.textPrefKeyA()] ?: "")
    }
}
