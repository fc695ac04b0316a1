/*
 * Provides a nullable string stream, with one value per Preferences snapshot from source, via
 * RawPreferenceCollector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RawPreferenceFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Nothing is filtered, so identical values are emitted again.
        source.collect(RawPreferenceCollector(collector))
    }
}
