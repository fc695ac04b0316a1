/*
 * Emits the string under textKey downstream once for each incoming Preferences snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StringPreferenceCollector<T>(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key becomes an empty string, the same as a stored empty value.
        val title: String = value[PreferenceKeys.textKey()] ?: ""
        downstream.emit(title)
    }
}
