package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A [Flow] that maps each [Preferences] snapshot to the [String] pref value, or "daily" when unset. */
class DailyDefaultStringFlow(private val upstream: Flow<Preferences>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Mapping runs in the same coroutine that delivers each upstream snapshot.
        upstream.collect(DailyDefaultStringCollector(collector))
    }

    class DailyDefaultStringCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Any stored string wins; "daily" fills in only when the key is absent.
            downstream.emit(value[dailyDefaultStringKey()] ?: "daily")
        }
    }
}
