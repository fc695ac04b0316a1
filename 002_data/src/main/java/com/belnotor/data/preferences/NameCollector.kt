/*
 * Turns each Preferences snapshot into the stored name string and emits it downstream. If the name
 * key is absent, it emits a fixed default name.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NameCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val text = value[PreferenceKeys.nameKey()] ?: "simpmusic"
        downstream.emit(text)
    }
}
