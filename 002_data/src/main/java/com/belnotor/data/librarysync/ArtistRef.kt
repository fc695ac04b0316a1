/*
 * Holds a channel id and name plus optional thumbnails text, serializable with
 * kotlinx.serialization.
 */
package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

@Serializable
data class ArtistRef(
    val channelId: String,
    val name: String,
    val thumbnails: String? = null,
)
