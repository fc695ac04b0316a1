/*
 * Holds the play queue as a StateFlow, which MediaService exposes as stateFlow.
 */
package com.belnotor.domain.repository

import com.belnotor.domain.mediaservice.player.QueueSnapshot
import kotlinx.coroutines.flow.StateFlow

/** The app's play queue, handed to the media service. */
interface QueueRepository {
    val snapshot: StateFlow<QueueSnapshot>
}
