/*
 * Maps each Preferences snapshot from the source to the string stored under alphaKey(), and each
 * collect call subscribes to the source anew.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AlphaFlow(
    private val source: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(AlphaCollector(collector))
    }

    class AlphaCollector(
        private val downstream: FlowCollector<String>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key emits "FALSE", so every snapshot still yields exactly one string
            // downstream.
            downstream.emit(value[alphaKey()] ?: "FALSE")
        }
    }
}
