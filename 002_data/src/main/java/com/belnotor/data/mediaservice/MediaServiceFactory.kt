package com.belnotor.data.mediaservice

import com.belnotor.domain.failure.ClientSessionRepository
import com.belnotor.domain.failure.ConfigRepository
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.failure.MediaQueueRepository
import com.belnotor.domain.failure.MediaStoreRepository
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import com.belnotor.domain.session.DiscordSessionStore
import kotlinx.coroutines.CoroutineScope

/**
 * Factory for creating MediaService instances
 */
object MediaServiceFactory {
    @JvmStatic
    fun createMediaService(
        sessionStore: DiscordSessionStore,
        mediaStore: MediaStoreRepository,
        mediaQueue: MediaQueueRepository,
        config: ConfigRepository,
        clientSession: ClientSessionRepository,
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
