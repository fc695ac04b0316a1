/*
 * Emits each snapshot's sourceKey() entry; when the key is absent it falls back to "BUILT_IN", so
 * downstream never receives null.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class PreferencesSourceFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[sourceKey()] ?: "BUILT_IN")
    }
}
