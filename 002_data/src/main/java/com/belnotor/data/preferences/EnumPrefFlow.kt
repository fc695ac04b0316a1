/*
 * Adapts a Preferences flow into a stream of setting names; every collect call builds its own
 * EnumPrefCollector around the caller's collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EnumPrefFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(EnumPrefCollector(collector))
    }
}
