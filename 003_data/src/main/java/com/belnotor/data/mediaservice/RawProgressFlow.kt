/*
 * Narrows a DownloadStatus stream to ByteProgress; each collect collects the source anew, so it is
 * as cold or hot as its source.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.state.DownloadStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the byte progress statuses of the source. */
class RawProgressFlow(
    private val source: Flow<DownloadStatus>,
) : Flow<DownloadStatus> {
    override suspend fun collect(collector: FlowCollector<DownloadStatus>) {
        source.collect { if (it is DownloadStatus.ByteProgress) collector.emit(it) }
    }
}
