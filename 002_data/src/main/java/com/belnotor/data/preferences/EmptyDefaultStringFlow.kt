/*
 * Cold Flow<String>: each collect starts its own upstream collection and routes every Preferences
 * snapshot through a new EmptyDefaultCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmptyDefaultStringFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(EmptyDefaultCollector(collector))
    }
}
