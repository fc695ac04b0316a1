package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.state.DownloadStatus
import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(
    private val downstream: FlowCollector<Float>,
    private val store: MediaServiceStore,
) : FlowCollector<DownloadStatus> {
    override suspend fun emit(value: DownloadStatus) {
        // The source must emit only ByteProgress; any other status fails this cast.
        val bytes = (value as DownloadStatus.ByteProgress).bytesDone()
        // The total is read on every emission, so it follows the current download.
        val total = store.currentDownload().totalBytes()
        // -1 marks a progress value that cannot be computed because the total is unknown
        val percent = if (total > 0L) (bytes.toFloat() / total * 100) else -1f
        // For example, 5,000 of 20,000 bytes emits 25.0.
        downstream.emit(percent)
    }
}
