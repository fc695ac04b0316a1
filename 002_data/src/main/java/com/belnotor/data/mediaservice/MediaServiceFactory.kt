/*
 * Builds a media service handler by constructing MediaService from the session, media, queue,
 * preference, player and auth dependencies and a coroutine scope, exposing callers only the
 * MediaServiceHandler type.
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
 * Factory for creating MediaService instances
 */
object MediaServiceFactory {
    @JvmStatic
    fun createMediaService(
        sessionStore: DiscordSessionStore,
        mediaStore: MainRepository,
        mediaQueue: QueueRepository,
        config: PreferencesRepository,
        clientSession: PlayerRepository,
        authRepository: DiscordAuthRepository,
        scope: CoroutineScope,
    ): MediaServiceHandler = MediaService(
        sessionStore,
        mediaStore,
        mediaQueue,
        config,
        clientSession,
        authRepository,
        scope
    )
}
