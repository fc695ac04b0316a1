/*
 * Maps each upstream Preferences snapshot to a label string; every collect subscribes anew through
 * its own PreferencesLabelFlowCollector, sharing no state.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class PreferencesLabelFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PreferencesLabelFlowCollector(collector))
    }
}
