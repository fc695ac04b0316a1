/*
 * Maps upstream Preferences snapshots to Strings: each collect call routes them through a new
 * PreferenceStringCollector, so emissions read stringKey() or are empty.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceStringFlow3(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PreferenceStringCollector(collector))
    }
}
