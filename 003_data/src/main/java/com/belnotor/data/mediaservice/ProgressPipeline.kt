/*
 * Chains the store's byte statuses into percentages, passes them through ProgressFlow and drops
 * repeats, then writes each new percentage to progressState through ProgressSink.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

class ProgressPipeline(
    private val store: MediaServiceStore,
) {
    suspend fun runInScope(scope: CoroutineScope) {
        val raw = RawProgressFlow(store.downloadProgress())
        val percentages = PercentFlow(raw, store)
        // Repeats are removed after the -1 filter, so the sink sees only changed percentages.
        ProgressFlow(percentages)
            .distinctUntilChanged()
            .collect(ProgressSink(store))
    }
}
