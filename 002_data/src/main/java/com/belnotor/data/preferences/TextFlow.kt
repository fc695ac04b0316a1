/*
 * Projects each Preferences snapshot onto its textKey() string and forwards it, so collectors
 * receive the text preference as a Flow<String>.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TextFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(TextCollector(collector))
    }

    class TextCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // An absent key yields an empty string, so collectors cannot tell an empty value from
            // an unset one.
            val t = value[textKey()] ?: ""
            downstream.emit(t)
        }
    }
}
