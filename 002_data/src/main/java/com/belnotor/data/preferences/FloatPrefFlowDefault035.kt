package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Читает строковое значение настройки как Float, по умолчанию 0.35f.
 */
class FloatPrefFlowDefault035(private val flow: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect { prefs ->
            // Строка из StringSettingsData.amountSettingKey(), разобранная как Float
            val raw = prefs[com.belnotor.data.preferences.StringSettingsData.amountSettingKey()]
            // Parsing expects a dot as the decimal mark: "0.5" gives 0.5f, while "0,5" or an empty
            // string falls back to 0.35f.
            val f = raw?.toFloatOrNull() ?: 0.35f
            collector.emit(f)
        }
    }
}
