package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Helper Flow class for String (Boolean preferences stored as strings)
class BooleanStringPrefFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Emits the stored string as is; nothing here parses it to Boolean.
        upstream.collect(BooleanStringPrefCollector(collector))
    }
}
