package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * FalsePrefStringFlow — строка
 * Аналогично HallPrefStringFlow: читает StringSettingsData.toggleSettingKey(), по умолчанию "FALSE"
 */
class FalsePrefStringFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect { prefs ->
            val str = prefs[com.belnotor.data.preferences.StringSettingsData.toggleSettingKey()] ?: "FALSE"
            collector.emit(str)
        }
    }
}
