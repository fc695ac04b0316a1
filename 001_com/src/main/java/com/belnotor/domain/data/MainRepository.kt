package com.belnotor.domain.data

import com.belnotor.domain.data.entities.PlaybackEvent
import com.belnotor.domain.data.entities.Song
import kotlinx.coroutines.flow.Flow

/** The app's library, handed to the media service. */
interface MainRepository {
    /** Reloads whether [song] is liked. */
    suspend fun refreshLikeStatus(song: Song)

    /** Inserts [event] into the playback history and emits the ids of the inserted rows. */
    fun insertPlaybackEvent(event: PlaybackEvent): Flow<Long>
}
