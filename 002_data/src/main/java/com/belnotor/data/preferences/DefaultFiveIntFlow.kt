package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A [Flow] that maps each [Preferences] snapshot to the [Int] pref value, or 5 when unset. */
class DefaultFiveIntFlow(private val upstream: Flow<Preferences>) :
    Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect opens its own upstream subscription.
        upstream.collect(DefaultFiveIntCollector(collector))
    }

    class DefaultFiveIntCollector(
        private val downstream: FlowCollector<Int>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // The key is looked up per snapshot; a stored 0 is kept, and only absence gives 5.
            downstream.emit(value[defaultFiveIntKey()] ?: 5)
        }
    }
}
