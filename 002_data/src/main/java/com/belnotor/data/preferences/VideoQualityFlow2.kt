/*
 * Maps each Preferences snapshot from source to the stored video quality, with "720p" when unset.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VideoQualityFlow2(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a new collection of source.
        source.collect(VideoQualityCollector(collector))
    }
}
