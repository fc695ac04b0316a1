/*
 * Maps a Preferences flow to strings, one per snapshot, through DefaultStringPreferenceCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultStringPreferenceFlow(
    private val source: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Suspends until source completes, and every snapshot becomes one emission to collector.
        source.collect(DefaultStringPreferenceCollector<Preferences>(collector))
    }
}
