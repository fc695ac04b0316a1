/*
 * Maps each upstream Preferences snapshot to the value under PreferenceKeys.trueDefaultKey(), or
 * "TRUE" when unset; each collect restarts upstream.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrueDefaultPrefFlow2(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(TrueDefaultPrefCollector(collector))
    }
}
