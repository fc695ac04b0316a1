/*
 * Extracts the waitingFor list and the current track id from each room snapshot.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.FlowCollector

class WaitingForCollector(
    private val collector: FlowCollector<Pair<List<String>, String?>>
) : FlowCollector<ListenTogetherRoom> {
    override suspend fun emit(value: ListenTogetherRoom) {
        val waitingFor = value.waitingFor
        val currentTrack = value.currentTrack
        
        // The id is null when no track is current, and the list passes through unchanged.
        collector.emit(waitingFor to currentTrack?.id)
    }
}
