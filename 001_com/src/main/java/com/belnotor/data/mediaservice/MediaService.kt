package com.belnotor.data.mediaservice

import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The media service both factories build: it sends the app's playback commands to the player and
 * reads the player's readiness and the queue's state.
 */
class MediaService(
    val dataStore: DiscordSessionStore,
    private val repository: MainRepository,
    private val queue: QueueRepository,
    val preferences: PreferencesRepository,
    private val player: PlayerRepository,
    private val connection: DiscordAuthRepository,
    private val scope: CoroutineScope,
) : com.belnotor.domain.mediaservice.handler.MediaServiceHandler {
    val readinessFlow: StateFlow<PlaybackReadiness> get() = player.readiness
    val stateFlow: StateFlow<QueueSnapshot> get() = queue.snapshot

    fun player(): PlayerRepository = player

    override suspend fun dispatch(action: PlayerAction) = player.perform(action)

    /** The name the 001 runners call [dispatch] by. */
    suspend fun handleAction(action: PlayerAction) = dispatch(action)

    suspend fun updateLikedSong(song: Song) = repository.refreshLikeStatus(song)
}

/** The token flow the loaders read: the store's access token. */
fun DiscordSessionStore.getTokenFlow(): Flow<String> = observeAccessToken()
