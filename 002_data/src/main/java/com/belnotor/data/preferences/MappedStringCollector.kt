/*
 * Narrows each preference snapshot to the text under mappedStringKey() and hands it to the wrapped
 * collector, changing nothing except the default.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MappedStringCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields the text "FALSE", indistinguishable from a stored "FALSE".
        val text = value[PreferenceKeys.mappedStringKey()] ?: "FALSE"
        downstream.emit(text)
    }
}
