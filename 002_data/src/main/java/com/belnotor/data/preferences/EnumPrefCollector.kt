/*
 * Turns each Preferences snapshot into a setting name: the stored string, or an empty string when
 * the key is absent, goes through SettingEnumMapper and the name of its result is emitted.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.belnotor.domain.data.model.SettingEnumMapper
import kotlinx.coroutines.flow.FlowCollector

internal class EnumPrefCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val string = value[PreferenceKeys.enumPrefKey()] ?: ""
        downstream.emit(
            SettingEnumMapper
                .map(string)
                .name,
        )
    }
}
