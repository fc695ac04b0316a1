package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A [Flow] that maps each [Preferences] snapshot to the [String] pref value, or "FALSE" when unset. */
class FalseDefaultStringFlow(private val upstream: Flow<Preferences>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Every collector re-subscribes to upstream; nothing is shared between collectors.
        upstream.collect(FalseDefaultStringCollector(collector))
    }

    class FalseDefaultStringCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Suspends until downstream accepts, which also holds back upstream; an absent key
            // becomes "FALSE".
            downstream.emit(value[falseDefaultStringKey()] ?: "FALSE")
        }
    }
}
