/*
 * Turns a stream of Preferences snapshots into a stream of strings, and keeps no cached value
 * between collections.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EmptyDefaultStringFlow2(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call subscribes to source again, and EmptyDefaultCollector2 decides what
        // reaches collector.
        source.collect(EmptyDefaultCollector2(collector))
    }
}
