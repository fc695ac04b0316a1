/*
 * Maps each preferences snapshot from the upstream flow to the stored country code, so collectors
 * get one string per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceCodeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(Downstream(collector))
    }

    class Downstream(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key emits "ZZ" in its place, so collectors never receive null.
            downstream.emit(value[PreferenceKeys.countryCodeKey()] ?: "ZZ")
        }
    }
}
