/*
 * Converts a download status flow into a percent flow by routing each status through a
 * ProgressCollector, which divides by the store's current total.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.state.DownloadStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PercentFlow(
    private val source: Flow<DownloadStatus>,
    private val store: MediaServiceStore,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect(ProgressCollector(collector, store))
    }
}
