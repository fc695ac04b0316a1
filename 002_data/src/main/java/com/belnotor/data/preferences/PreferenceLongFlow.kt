/*
 * Turns upstream Preferences snapshots into Long values: each collect call routes them through a
 * new PreferenceLongCollector, so a missing key arrives as 0.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceLongFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(PreferenceLongCollector(collector))
    }
}
