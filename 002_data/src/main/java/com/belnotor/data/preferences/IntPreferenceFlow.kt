/*
 * Adapts a Preferences flow into an Int flow through IntPreferenceCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntPreferenceFlow(
    private val source: Flow<Preferences>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each downstream gets a new wrapper, so concurrent collections share no state.
        source.collect(IntPreferenceCollector<Preferences>(collector))
    }
}
