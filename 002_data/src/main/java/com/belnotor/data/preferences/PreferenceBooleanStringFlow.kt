/*
 * Adapts a Preferences flow into a String flow by wrapping each downstream collector in
 * PreferenceBooleanStringCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceBooleanStringFlow(private val upstream: Flow<Preferences>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call builds a new wrapper around that caller's collector.
        upstream.collect(PreferenceBooleanStringCollector(collector))
    }
}
