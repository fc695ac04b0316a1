/*
 * Wraps a collector of theme strings so it can collect preferences snapshots, forwarding each
 * snapshot's theme, or "DARK" when none is stored.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferenceThemeFlowDownstream(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.themeKey()] ?: "DARK")
    }
}
