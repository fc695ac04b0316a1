/*
 * Wraps a Preferences flow so collectors receive textKey strings through
 * StringPreferenceCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringPreferenceFlow(
    private val source: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Runs in the caller's coroutine and returns only when source completes.
        source.collect(StringPreferenceCollector<Preferences>(collector))
    }
}
