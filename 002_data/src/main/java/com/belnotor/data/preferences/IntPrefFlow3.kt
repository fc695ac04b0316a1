/*
 * Maps a Preferences flow to an Int flow by wrapping the caller's collector, so values pass
 * through one per upstream emission.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntPrefFlow3(private val upstream: Flow<Preferences>) : Flow<Int> {

    class IntPrefCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key falls back to 5000, so an empty store emits 5000.
            downstream.emit(value[PreferenceKeys.intPrefKey()] ?: 5000)
        }
    }

    override suspend fun collect(collector: FlowCollector<Int>) {

        upstream.collect(IntPrefCollector(collector))
    }
}
