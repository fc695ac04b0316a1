/*
 * Turns a Preferences flow into a nullable String flow by collecting upstream through a
 * StringPrefCollector3 built around the caller's collector.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Helper Flow class for String?
class StringPrefFlow3(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call builds its own wrapper, so separate collectors don't share one.
        upstream.collect(StringPrefCollector3(collector))
    }
}
