/*
 * Maps each preferences snapshot from the upstream flow to the stored long, so collectors get one
 * Long per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceLongFlow2(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(Downstream(collector))
    }

    class Downstream(
        private val downstream: FlowCollector<Long>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key emits 0L in its place, so an empty store reads as zero.
            downstream.emit(value[PreferenceKeys.longKey()] ?: 0L)
        }
    }
}
