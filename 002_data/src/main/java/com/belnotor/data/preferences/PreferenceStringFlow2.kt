/*
 * Cold Flow<String?>: each collect starts a fresh upstream collection and passes every snapshot to
 * a PreferenceKeyCollector bound to this key, so emitted values may be null.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferenceStringFlow2(
    private val upstream: Flow<Preferences>,
    private val key: String
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PreferenceKeyCollector(collector, key))
    }
}
