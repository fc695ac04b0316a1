/*
 * Views a Preferences flow as a string flow; each collection wraps the caller's collector in
 * OtherBlankStringPreferenceCollector before collecting upstream.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class OtherBlankStringPreferenceFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(OtherBlankStringPreferenceCollector(collector))
    }
}
