/*
 * Maps each preferences snapshot from the upstream flow to the stored string, so collectors get
 * one nullable value per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceStringFlow4(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(Downstream(collector))
    }

    class Downstream(
        private val downstream: FlowCollector<String?>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // No default is applied here, so a missing key reaches the collector as null.
            downstream.emit(value[PreferenceKeys.stringKey()])
        }
    }
}
