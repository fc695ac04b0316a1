/*
 * Narrows each preference snapshot to one text setting and forwards it to the wrapped collector,
 * once per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class EmptyDefaultCollector2(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing text key yields an empty string, so downstream never sees null.
        downstream.emit((value[PreferenceKeys.textValueKey()] ?: ""))
    }
}
