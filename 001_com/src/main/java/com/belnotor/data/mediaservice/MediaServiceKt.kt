package com.belnotor.data.mediaservice

import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.handler.MediaService
import com.belnotor.domain.repository.ConnectionRepository
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Callers receive only the MediaService interface, never the MediaServiceHandler type; every
 * argument, including the coroutine scope, is passed through unchanged.
 */
fun createMediaService(
    dataStore: DiscordSessionStore,
    repository: MainRepository,
    player: PlayerRepository,
    queue: QueueRepository,
    preferences: PreferencesRepository,
    connection: ConnectionRepository,
    scope: CoroutineScope
): MediaService {
    return MediaServiceHandler(
        dataStore = dataStore,
        repository = repository,
        player = player,
        queue = queue,
        preferences = preferences,
        connection = connection,
        scope = scope
    )
}
