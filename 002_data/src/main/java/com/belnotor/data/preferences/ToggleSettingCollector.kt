/*
 * Forwards the toggle setting from each received Preferences snapshot to the downstream collector,
 * emitting "FALSE" when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ToggleSettingCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.toggleSettingKey()] ?: "FALSE")
    }
}
