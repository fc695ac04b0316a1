/*
 * Turns a flow of Preferences snapshots into a flow of one String setting; each upstream snapshot
 * passes through the nested collector and emits one value.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringSettingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(PreferencesKeyFlowCollector(collector))
    }

    class PreferencesKeyFlowCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An absent key emits the string "FALSE" instead of null.
            downstream.emit(value[PreferenceKeys.stringSettingKey()] ?: "FALSE")
        }
    }
}
