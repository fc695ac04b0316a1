/*
 * Exposes the modelKey() preference as a String flow: each upstream Preferences value is read, and
 * "gemini" is emitted when the key is unset.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModelFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(StringPrefCollector(collector))
    }

    class StringPrefCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val t = value[modelKey()] ?: "gemini"
            // Nothing is deduplicated, so a change to an unrelated preference emits the same model
            // string again.
            downstream.emit(t)
        }
    }
}
