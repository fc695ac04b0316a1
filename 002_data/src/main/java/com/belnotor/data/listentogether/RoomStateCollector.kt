/*
 * Reduces each room snapshot to playback state plus a follower flag.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.FlowCollector

class RoomStateCollector(
    private val collector: FlowCollector<Pair<RoomState, Boolean>>
) : FlowCollector<ListenTogetherRoom> {
    override suspend fun emit(value: ListenTogetherRoom) {
        // Queue entries shrink to their ids, in queue order.
        val roomState =
            RoomState(
                currentTrack = value.currentTrack,
                isPlaying = value.isPlaying,
                position = value.position,
                trackIds = value.queue.map { it.id }
            )
        
        // The flag is true only for a member who is not the host, for example inRoom true and
        // isHost false.
        collector.emit(roomState to (value.inRoom && !value.isHost))
    }
}
