package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Emits the [String] pref value of each [Preferences] snapshot downstream, or "" when unset. */
class EmptyDefaultStringCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key and a stored empty string both arrive as "", so downstream cannot tell them
        // apart.
        downstream.emit(value[emptyDefaultStringKey()] ?: "")
    }
}
