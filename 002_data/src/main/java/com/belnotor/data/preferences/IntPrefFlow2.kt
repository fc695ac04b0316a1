/*
 * Turns a Preferences flow into an Int flow by collecting upstream through an IntPrefCollector2
 * built around the caller's collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Helper Flow class for Int
class IntPrefFlow2(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect call builds its own wrapper, so separate collectors don't share one.
        upstream.collect(IntPrefCollector2(collector))
    }
}
