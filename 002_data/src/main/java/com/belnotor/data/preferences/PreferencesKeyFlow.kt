/*
 * Exposes upstream Preferences as a String flow; each collect subscribes to upstream anew, routing
 * every snapshot through a fresh ToggleSettingCollector.
 */
package com.belnotor.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class PreferencesKeyFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ToggleSettingCollector(collector))
    }
}
