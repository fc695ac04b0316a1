/*
 * Maps every Preferences snapshot from upstream to its flagKey() string and forwards it
 * downstream, substituting "FALSE" when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlagFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts its own upstream collection and suspends until upstream
        // completes or is cancelled.
        upstream.collect(FlagCollector(collector))
    }

    class FlagCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val t = value[flagKey()] ?: "FALSE"
            downstream.emit(t)
        }
    }
}
