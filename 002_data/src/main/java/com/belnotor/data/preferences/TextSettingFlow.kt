/*
 * Turns a flow of Preferences snapshots into a flow of one text setting; each snapshot reaching
 * the nested collector emits one String downstream.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextSettingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PreferencesKeyFlowCollector(collector))
    }

    class PreferencesKeyFlowCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An absent key emits an empty string, never null.
            downstream.emit(value[PreferenceKeys.textSettingKey()] ?: "")
        }
    }
}
