/*
 * Converts a Preferences flow into a String flow by wrapping each collector; nothing runs until
 * collect is called, and each snapshot produces one emission.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrueDefaultPrefFlow(private val upstream: Flow<Preferences>) : Flow<String> {

    class TrueDefaultPrefCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Unlike the other wrappers, an absent key here defaults to "TRUE".
            downstream.emit(value[PreferenceKeys.trueDefaultPrefKey()] ?: "TRUE")
        }
    }

    override suspend fun collect(collector: FlowCollector<String>) {

        upstream.collect(TrueDefaultPrefCollector(collector))
    }
}
