/*
 * Works like StringPreferenceCollector but reads otherTextKey, emitting one string per Preferences
 * snapshot.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TextPreferenceCollector<T>(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key falls back to an empty string.
        val title: String = value[PreferenceKeys.otherTextKey()] ?: ""
        downstream.emit(title)
    }
}
