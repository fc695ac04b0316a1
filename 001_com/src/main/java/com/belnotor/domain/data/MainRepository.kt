package com.belnotor.domain.data

import com.belnotor.domain.data.entities.Song

/** The app's library, handed to the media service. */
interface MainRepository {
    /** Reloads whether [song] is liked. */
    suspend fun refreshLikeStatus(song: Song)
}
