/*
 * Exposes a Preferences flow as a Long flow, where every collect call starts its own upstream
 * collection through a fresh LongPrefCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongPrefFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LongPrefCollector(collector))
    }
}
