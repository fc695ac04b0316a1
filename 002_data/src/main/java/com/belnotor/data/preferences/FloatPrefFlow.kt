/*
 * Adapts a Preferences flow into a Float flow; each collect call wraps the caller's collector in a
 * new FloatPrefCollector that does the parsing and mapping.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FloatPrefFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(FloatPrefCollector(collector))
    }
}
