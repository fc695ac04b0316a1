/*
 * Turns each Preferences snapshot into a String for the wrapped collector, sending "FALSE"
 * whenever the key is unset.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FalseDefaultKeyPrefCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.falseDefaultKeyPrefKey()] ?: "FALSE")
    }
}
