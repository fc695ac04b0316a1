/*
 * Turns a Preferences flow into a String flow by rewrapping each collector, so a stored string
 * reaches downstream unchanged.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringPrefFlow4(private val upstream: Flow<Preferences>) : Flow<String> {

    class StringPrefCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An unset key emits "FALSE" instead of null, so collectors always get a non-null
            // String.
            downstream.emit(value[PreferenceKeys.stringPrefKey()] ?: "FALSE")
        }
    }

    override suspend fun collect(collector: FlowCollector<String>) {

        upstream.collect(StringPrefCollector(collector))
    }
}
