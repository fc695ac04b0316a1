/*
 * Narrows each preference snapshot to the optional string under stringPrefKey(). Downstream
 * receives a nullable String, so readers must handle an unset setting themselves.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class StringPrefCollector2(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    /**
     * The stored string is emitted as-is, with no default and no mapping.
     */
    override suspend fun emit(value: Preferences) {
        // A missing key is passed on as null
        downstream.emit(
            value[PreferenceKeys.stringPrefKey()],
        )
    }
}
