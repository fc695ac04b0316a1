/*
 * Turns each room snapshot into one host flag for the downstream collector.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.FlowCollector

class HostCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<ListenTogetherRoom> {
    override suspend fun emit(value: ListenTogetherRoom) {
        // isHost alone gives false unless inRoom is also true.
        collector.emit(value.inRoom && value.isHost)
    }
}
