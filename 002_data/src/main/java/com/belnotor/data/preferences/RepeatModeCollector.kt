/*
 * Narrows each preference snapshot to the stored repeat mode name, read through the top-level
 * repeatModeKey(), and forwards it as text.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RepeatModeCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Every snapshot emits one string; a missing key falls back to "REPEAT_MODE_OFF".
        downstream.emit(
            value[repeatModeKey()] ?: "REPEAT_MODE_OFF",
        )
    }
}
