/*
 * Exposes a Preferences flow as a String flow: collecting wraps the caller's collector, so each
 * upstream snapshot is mapped and forwarded in order.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FalseDefaultPrefFlow(private val upstream: Flow<Preferences>) : Flow<String> {

    class FalseDefaultPrefCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            downstream.emit(value[PreferenceKeys.falseDefaultPrefKey()] ?: "FALSE")
        }
    }

    override suspend fun collect(collector: FlowCollector<String>) {

        // Each collect call gets a fresh wrapper, and an absent key yields "FALSE", so downstream
        // never receives null.
        upstream.collect(FalseDefaultPrefCollector(collector))
    }
}
