package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

// Emits the stored video quality, falling back to "720p" when unset.
class VideoQualityCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A stored empty string is forwarded as is; only an absent key yields "720p".
        downstream.emit(value[PreferenceKeys.videoQualityKey()] ?: "720p")
    }
}
