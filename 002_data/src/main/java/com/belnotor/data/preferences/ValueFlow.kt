/*
 * Reads valueKey() from every upstream Preferences value and emits it as a String, producing one
 * output per input snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ValueFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ValueCollector(collector))
    }

    class ValueCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key falls back to an empty string rather than null, which keeps the
            // emitted type non-null.
            val t = value[valueKey()] ?: ""
            downstream.emit(t)
        }
    }
}
