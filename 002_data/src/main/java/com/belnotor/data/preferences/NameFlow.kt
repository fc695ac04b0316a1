/*
 * Exposes a Preferences flow as a String flow of names. Each collect call starts its own upstream
 * collection, wrapped in a new NameCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NameFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            NameCollector(
                downstream = collector
            )
        )
    }
}
