/*
 * Reads a string setting from each DataStore Preferences snapshot and forwards it downstream,
 * substituting "FALSE" when the key is absent.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class BoolPrefCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceKeys.boolPrefKey()] ?: "FALSE")
    }
}
