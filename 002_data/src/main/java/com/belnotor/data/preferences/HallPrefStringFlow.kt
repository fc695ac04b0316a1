package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * HallPrefStringFlow — строка
 * Читает строковое значение настройки, по умолчанию "HALL".
 */
class HallPrefStringFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Every upstream Preferences snapshot causes an emission, even when this key is unchanged,
        // so collectors can see the same value repeated.
        flow.collect { prefs ->
            // Строка по ключу StringSettingsData.presetSettingKey(), при отсутствии — "HALL"
            val str = prefs[com.belnotor.data.preferences.StringSettingsData.presetSettingKey()] ?: "HALL"
            collector.emit(str)
        }
    }
}
