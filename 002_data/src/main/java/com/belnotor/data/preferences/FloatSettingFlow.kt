/*
 * Turns a flow of Preferences snapshots into a flow of one Float setting; collect wraps the
 * caller's collector, so each upstream snapshot emits exactly one value.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FloatSettingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(PreferencesKeyFlowCollector(collector))
    }

    class PreferencesKeyFlowCollector(
        private val downstream: FlowCollector<Float>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An absent key emits 1.0f, so collectors never receive null.
            downstream.emit(value[PreferenceKeys.floatSettingKey()] ?: 1.0f)
        }
    }
}
