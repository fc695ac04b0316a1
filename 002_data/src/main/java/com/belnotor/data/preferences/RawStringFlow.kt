/*
 * Exposes a Preferences flow as a String flow, leaving each snapshot's mapping to an
 * EmptyDefaultStringCollector created for every collect call.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RawStringFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(EmptyDefaultStringCollector(collector))
    }
}
