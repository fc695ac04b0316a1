/*
 * Turns a stream of Preferences snapshots into a String stream, with the key lookup done by
 * PreferenceFlowDefaultFalseAltCollector.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PreferenceFlowDefaultFalseAlt(
    private val flow: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect starts a new collection of the source and emits one string for each
        // snapshot.
        flow.collect(PreferenceFlowDefaultFalseAltCollector(collector))
    }
}
