package com.belnotor.data.mediaservice

internal class SeekPlaybackAction(
    private val service: MediaService,
    private val positionSeconds: Double,
) {
    suspend fun runSuspend() {
        // Position is given in seconds, the player expects milliseconds
        service.player().seekTo((positionSeconds * 1000.0).toLong())
        // Liked status is refreshed only when ready and a current track exists; otherwise it only
        // seeks.
        if (service.readinessFlow.value.isReady) {
            service.stateFlow.value.currentTrack?.let { service.updateLikedSong(it) }
        }
    }
}
