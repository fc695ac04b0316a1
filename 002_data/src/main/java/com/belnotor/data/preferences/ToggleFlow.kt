/*
 * Exposes a Preferences flow as a String flow of toggle values. Each collect call starts its own
 * upstream collection, wrapped in a new ToggleCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ToggleFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            ToggleCollector(
                downstream = collector
            )
        )
    }
}
