/*
 * Acts as a flow collector that writes each emitted Long to the debug log, labelled with the
 * playback event's name.
 */
package com.belnotor.data.mediaservice

import com.belnotor.common.logging.AppLogger
import com.belnotor.domain.data.entities.PlaybackEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackEventLogger(
    private val event: PlaybackEvent,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        logInsertedEvent(value)
    }

    private fun logInsertedEvent(value: Long) {
        // Uses the shared media-player tag, so these entries sit with other player logs.
        AppLogger.debug(MediaPlayerLogTag.getTag(), "Inserted playback event for ${event.eventName()}: $value")
    }
}
