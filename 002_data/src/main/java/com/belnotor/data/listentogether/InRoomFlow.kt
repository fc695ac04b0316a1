/*
 * Adapts a room flow into a Boolean membership flow by delegating collection to the source through
 * InRoomCollector.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InRoomFlow(
    private val flow: Flow<ListenTogetherRoom>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // This call completes or throws exactly when the source does.
        flow.collect(InRoomCollector(collector))
    }
}
