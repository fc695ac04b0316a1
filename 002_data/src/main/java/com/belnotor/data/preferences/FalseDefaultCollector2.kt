/*
 * Narrows each preference snapshot to the flag setting, which is kept as text, and forwards it
 * downstream once per snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FalseDefaultCollector2(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing flag key emits the literal "FALSE", never null.
        downstream.emit((value[PreferenceKeys.flagKey()] ?: "FALSE"))
    }
}
