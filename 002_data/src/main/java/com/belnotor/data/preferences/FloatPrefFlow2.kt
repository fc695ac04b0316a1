/*
 * Turns a Preferences flow into a Float flow by collecting upstream through a FloatPrefCollector2
 * built around the caller's collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Helper Flow class for Float
class FloatPrefFlow2(
    private val upstream: Flow<Preferences>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Each collect call builds its own wrapper, so separate collectors don't share one.
        upstream.collect(FloatPrefCollector2(collector))
    }
}
