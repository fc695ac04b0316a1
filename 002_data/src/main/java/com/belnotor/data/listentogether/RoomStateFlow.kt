/*
 * Wraps a room flow so that collectors receive a RoomState paired with a follower flag, through
 * RoomStateCollector.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RoomStateFlow(
    private val flow: Flow<ListenTogetherRoom>
) : Flow<Pair<RoomState, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<RoomState, Boolean>>) {
        // Each collect re-collects the source.
        flow.collect(RoomStateCollector(collector))
    }
}
