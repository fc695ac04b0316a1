/*
 * Views a Preferences flow as an Int flow; each collect hands upstream a new
 * IntPreferenceCollector2 built around the caller's collector.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class IntPreferenceFlow2(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(IntPreferenceCollector2(collector))
    }
}
