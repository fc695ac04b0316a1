package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A [Flow] that maps each [Preferences] snapshot to the [String] pref value, or "TRUE" when unset. */
class TrueDefaultStringFlow(private val upstream: Flow<Preferences>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect starts a fresh upstream subscription.
        upstream.collect(TrueDefaultStringCollector(collector))
    }

    class TrueDefaultStringCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Only an absent key yields "TRUE"; every snapshot emits, even when this key is
            // unchanged.
            downstream.emit(value[trueDefaultStringKey()] ?: "TRUE")
        }
    }
}
