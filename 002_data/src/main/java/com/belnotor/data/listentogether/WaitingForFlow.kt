/*
 * Wraps a room flow so that collectors get pairs of the waitingFor list and the current track id,
 * through WaitingForCollector.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WaitingForFlow(
    private val flow: Flow<ListenTogetherRoom>
) : Flow<Pair<List<String>, String?>> {
    override suspend fun collect(collector: FlowCollector<Pair<List<String>, String?>>) {
        // Each collect re-collects the source.
        flow.collect(WaitingForCollector(collector))
    }
}
