/*
 * Re-emits every Preferences snapshot as the string under betaKey(), and each collection starts
 * its own subscription to the source.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BetaFlow(
    private val source: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(BetaCollector(collector))
    }

    class BetaCollector(
        private val downstream: FlowCollector<String>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // When betaKey() is absent, "FALSE" is sent instead, so no snapshot is skipped.
            downstream.emit(value[betaKey()] ?: "FALSE")
        }
    }
}
