/*
 * Maps a Preferences flow to strings; OtherFalseStringPreferenceCollector, wrapping the caller's
 * collector anew per collection, decides what each upstream snapshot emits.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ForwardingStringFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(OtherFalseStringPreferenceCollector(collector))
    }
}
