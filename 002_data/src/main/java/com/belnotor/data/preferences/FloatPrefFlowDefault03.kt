package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Читает строковое значение настройки как Float, по умолчанию 0.3f.
 */
class FloatPrefFlowDefault03(private val flow: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        flow.collect { prefs ->
            // Строка из StringSettingsData.levelSettingKey(), разобранная как Float
            val raw = prefs[com.belnotor.data.preferences.StringSettingsData.levelSettingKey()]
            // A missing key and a non-numeric string both fall back to 0.3f, so "0.5" gives 0.5f
            // and "abc" gives 0.3f.
            val f = raw?.toFloatOrNull() ?: 0.3f
            collector.emit(f)
        }
    }
}
