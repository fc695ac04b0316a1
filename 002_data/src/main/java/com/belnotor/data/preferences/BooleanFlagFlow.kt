/*
 * Exposes a Preferences flow as a String flow. Each collect call starts its own upstream
 * collection through a new BooleanFlagCollector, so each snapshot yields one string.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanFlagFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            BooleanFlagCollector(
                downstream = collector
            )
        )
    }
}
