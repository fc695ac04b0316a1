/*
 * Turns a Preferences flow into a String flow, with one emission per upstream snapshot through
 * PreferenceEmptyDefaultStringCollector, so a missing key yields "".
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceEmptyDefaultStringFlow(private val upstream: Flow<Preferences>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PreferenceEmptyDefaultStringCollector(collector))
    }
}
