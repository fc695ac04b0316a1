/*
 * Maps each preferences snapshot from the upstream flow to the stored integer, so collectors get
 * one Int per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceIntFlow2(
    private val upstream: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(Downstream(collector))
    }

    class Downstream(
        private val downstream: FlowCollector<Int>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key emits 5 in its place, so an empty store reads as 5.
            downstream.emit(value[PreferenceKeys.intKey()] ?: 5)
        }
    }
}
