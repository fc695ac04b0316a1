/*
 * Exposes a Preferences flow as a String flow by routing every snapshot through
 * BooleanTextPreferenceCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanTextPreferenceFlow(
    private val source: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call collects source again from the start.
        source.collect(BooleanTextPreferenceCollector<Preferences>(collector))
    }
}
