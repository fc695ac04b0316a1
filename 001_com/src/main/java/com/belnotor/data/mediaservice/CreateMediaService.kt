/*
 * Builds the media service from the app's repositories and a coroutine scope, and returns it typed
 * as MediaServiceHandler. It is a single call with no state of its own. The scope it receives is
 * where every playback command of the service later launches.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Callers receive only the MediaServiceHandler interface, never the MediaService class; every
 * argument, including the coroutine scope, is passed through unchanged.
 */
fun createMediaService(
    dataStore: DiscordSessionStore,
    repository: MainRepository,
    player: PlayerRepository,
    queue: QueueRepository,
    preferences: PreferencesRepository,
    connection: DiscordAuthRepository,
    scope: CoroutineScope
): MediaServiceHandler {
    // Named arguments keep each value in its slot even though the constructor lists queue before
    // player.
    return MediaService(
        dataStore = dataStore,
        repository = repository,
        player = player,
        queue = queue,
        preferences = preferences,
        connection = connection,
        scope = scope
    )
}
