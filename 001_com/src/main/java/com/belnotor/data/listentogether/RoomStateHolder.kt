/*
 * Supplies the current room as a StateFlow; the bridge checks it before publishing host seeks.
 */
package com.belnotor.data.listentogether

import com.belnotor.domain.data.model.listentogether.ListenTogetherRoom
import kotlinx.coroutines.flow.StateFlow

/** Holds the current room; the app hands it in. */
interface RoomStateHolder {
    val state: StateFlow<ListenTogetherRoom>
}
