package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.belnotor.common.ChoiceValues
import kotlinx.coroutines.flow.FlowCollector

class DefaultStringPreferenceCollector<T>(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    /**
     * The fallback is whatever ChoiceValues.values() lists first, so an empty result would throw
     * at index 0.
     */
    override suspend fun emit(value: Preferences) {
        // Falls back to the first available choice when nothing is stored
        val title: String =
            value[PreferenceKeys.defaultStringKey()]
                ?: ChoiceValues.values()[0].toString()
        downstream.emit(title)
    }
}
