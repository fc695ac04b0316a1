/*
 * Adapts a Preferences flow into a String flow, where each collect call subscribes upstream anew
 * and wraps the caller's collector in BoolStringPrefCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BoolStringPrefFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(BoolStringPrefCollector(collector))
    }
}
