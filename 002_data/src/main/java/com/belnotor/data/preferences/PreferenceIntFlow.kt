/*
 * Maps a Preferences flow to an Int flow via PreferenceIntCollector, emitting 0 for snapshots that
 * lack the key.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceIntFlow(private val upstream: Flow<Preferences>) :
    Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(PreferenceIntCollector(collector))
    }
}
