/*
 * Emits the modelKey() entry of each upstream Preferences snapshot as a String, defaulting to
 * "gemini" when it is missing.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProviderFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Exceptions from upstream or from the downstream collector propagate out of collect
        // unchanged, since nothing here catches them.
        upstream.collect(ProviderCollector(collector))
    }

    class ProviderCollector(
        private val downstream: FlowCollector<String>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val t = value[modelKey()] ?: "gemini"
            downstream.emit(t)
        }
    }
}
