/*
 * Adapts a Preferences flow into a String flow; each collect call wraps the caller's collector in
 * a new BoolPrefCollector, so separate collections share no state.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BoolPrefFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(BoolPrefCollector(collector))
    }
}
