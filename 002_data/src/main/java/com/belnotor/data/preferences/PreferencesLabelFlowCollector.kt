/*
 * Emits each snapshot's stringKey() entry, or an empty string when the key is absent, so
 * downstream never receives null.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class PreferencesLabelFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[stringKey()] ?: "")
    }
}
