/*
 * Adapts a Preferences flow into a nullable String flow, collecting upstream through a new
 * StringPrefCollector2 built around each caller's collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringPrefFlow2(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(StringPrefCollector2(collector))
    }
}
