/*
 * Converts each Preferences snapshot into a Float setting by parsing the stored string and passing
 * the number through SettingFloatMapper before emitting it.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.belnotor.domain.data.model.SettingFloatMapper
import kotlinx.coroutines.flow.FlowCollector

internal class FloatPrefCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val string = value[PreferenceKeys.floatPrefKey()]
        // A missing key or unparseable text falls back to 10f, so "2.5" is mapped from 2.5f while
        // "abc" or no value is mapped from 10f.
        downstream.emit(
            SettingFloatMapper
                .map(string?.toFloatOrNull() ?: 10f),
        )
    }
}
