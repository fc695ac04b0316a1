package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps upstream preferences to String values through [PreferenceStringCollector].
 */
class PreferenceStringFlow(private val upstream: Flow<Preferences>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a new upstream collection with a fresh
        // PreferenceStringCollector wrapper.
        upstream.collect(PreferenceStringCollector(collector))
    }
}
