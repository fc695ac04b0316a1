package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored sort order, falling back to "older_first" when unset.
class SortOrderCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Only a missing key falls back; any other stored string is forwarded unchanged.
        downstream.emit(value[PreferenceKeys.sortOrderKey()] ?: "older_first")
    }
}
