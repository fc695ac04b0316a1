/*
 * Exposes a room flow as a Boolean host flow by wrapping each collector in HostCollector.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HostFlow(
    private val flow: Flow<ListenTogetherRoom>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call subscribes to the source again.
        flow.collect(HostCollector(collector))
    }
}
