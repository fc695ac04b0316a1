/*
 * Turns each Preferences snapshot into the stored toggle string and emits it downstream. If the
 * toggle key is absent, it emits "FALSE".
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ToggleCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val text = value[PreferenceKeys.toggleKey()] ?: "FALSE"
        downstream.emit(text)
    }
}
