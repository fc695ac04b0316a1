/*
 * Supplies the fixed tag string used for media-player debug log entries.
 */
package com.belnotor.data.mediaservice

object MediaPlayerLogTag {
    fun getTag(): String = "JvmMediaPlayerHandler"
}
