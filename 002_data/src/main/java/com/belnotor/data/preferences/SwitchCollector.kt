/*
 * Turns each Preferences snapshot into the stored switch string and emits it downstream. If the
 * switch key is absent, it emits "FALSE".
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SwitchCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val text = value[PreferenceKeys.switchKey()] ?: "FALSE"
        downstream.emit(text)
    }
}
