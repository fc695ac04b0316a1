/*
 * Forwards only the inRoom field of each room snapshot and drops the rest.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.FlowCollector

class InRoomCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<ListenTogetherRoom> {
    override suspend fun emit(value: ListenTogetherRoom) {
        // Repeated values pass through, because nothing here filters them.
        collector.emit(value.inRoom)
    }
}
