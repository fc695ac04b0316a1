/*
 * Routes the app's playback commands to PlayerRepository and exposes the player's readiness and
 * the queue's snapshot. Fire-and-forget commands such as play or seek each start a coroutine in
 * scope and return its Job at once; each wraps a command runner that receives this service.
 * dispatch, updateLikedSong and the first-value reads instead suspend the caller until they
 * finish.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.data.entities.PlaybackEvent
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The media service both factories build: it sends the app's playback commands to the player and
 * reads the player's readiness and the queue's state. Each command launches its runner in [scope].
 */
class MediaService(
    val dataStore: DiscordSessionStore,
    private val repository: MainRepository,
    private val queue: QueueRepository,
    val preferences: PreferencesRepository,
    private val player: PlayerRepository,
    private val connection: DiscordAuthRepository,
    private val scope: CoroutineScope,
) : MediaServiceHandler {
    /**
     * These getters read the repository property on every access rather than caching it at
     * construction.
     */
    val readinessFlow: StateFlow<PlaybackReadiness> get() = player.readiness
    val stateFlow: StateFlow<QueueSnapshot> get() = queue.snapshot

    fun player(): PlayerRepository = player

    /**
     * Suspends until PlayerRepository.perform returns; PlayPauseActionRunner reaches the player
     * through this method.
     */
    override suspend fun dispatch(action: PlayerAction) = player.perform(action)

    suspend fun updateLikedSong(song: Song) = repository.refreshLikeStatus(song)

    /**
     * The block runs inside ScopedBlockRunner in a new coroutine of scope, so its lifetime follows
     * scope rather than the caller's; the returned Job lets a caller wait for it or cancel it.
     */
    private fun launch(block: suspend () -> Unit): Job = scope.launch { ScopedBlockRunner(block).runSuspend(this) }

    /**
     * Inside these lambdas this is the service, since the block type has no receiver.
     */
    override fun play() = launch { DispatchPlayAction(this).runSuspend() }

    override fun pause() = launch { DispatchPauseAction(this).runSuspend() }

    /**
     * playPause and forward also hand the service's scope to their runner.
     */
    override fun playPause() = launch { PlayPauseActionRunner(this).runSuspend(scope) }

    override fun next() = launch { DispatchNextAction(this).runSuspend() }

    override fun previous() = launch { DispatchPreviousAction(this).runSuspend() }

    override fun stop() = launch { DispatchStopAction(this).runSuspend() }

    override fun repeat() = launch { DispatchRepeatAction(this).runSuspend() }

    override fun forward() = launch { ForwardActionRunner(this).runSuspend(scope) }

    /**
     * positionSeconds is in seconds, whereas PlayerRepository.seekTo takes milliseconds.
     */
    override fun seek(positionSeconds: Double) = launch { SeekPlaybackAction(this, positionSeconds).runSuspend() }

    override suspend fun firstTrackId() = FetchFirstValueAction(this).runSuspend()

    override suspend fun firstAccessToken() = FirstFlowValueLoader(this).runSuspend(scope)

    /**
     * Suspends until the repository flow completes, passing each emitted row id to a
     * PlaybackEventLogger built for this event.
     */
    override suspend fun insertPlaybackEvent(event: PlaybackEvent) =
        repository.insertPlaybackEvent(event).collect(PlaybackEventLogger(event))
}
