/*
 * Exposes an upstream Preferences flow as a String flow: each collect call collects upstream anew
 * through a MappedStringCollector wrapping the caller's collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedStringFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MappedStringCollector(collector))
    }
}
