/*
 * Exposes a Preferences flow as a String flow of switch values. Each collect call starts its own
 * upstream collection, wrapped in a new SwitchCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwitchFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            SwitchCollector(
                downstream = collector
            )
        )
    }
}
