package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.belnotor.common.ChoiceValues
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored string, or the first available option when the key is unset.
class DefaultFirstValuePrefCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    /**
     * options() is called only when the key is unset, and must then hold at least one entry before
     * toString().
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[PreferenceKeys.defaultFirstValueKey()]
                ?: ChoiceValues.options()[0].toString()
        )
    }
}
