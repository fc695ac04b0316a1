/*
 * Exposes a Preferences flow as a String flow. Each collect call starts its own upstream
 * collection through a new MappedStringCollector, which is given the caller as its downstream.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedStringFlow2(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            MappedStringCollector(
                downstream = collector
            )
        )
    }
}
