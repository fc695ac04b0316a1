package com.belnotor.data.di.loader

import com.belnotor.data.mediaservice.MediaDeps
import com.belnotor.data.mediaservice.SignedOut
import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class LoadMediaServiceTest {
    @Test
    fun registersTheMediaServiceInTheStartedKoinContext() = runTest {
        val deps = MediaDeps(this)
        val koin = startKoin {
            modules(module {
                single<DiscordSessionStore> { deps.store }
                single<MainRepository> { deps.library }
                single<QueueRepository> { deps.queue }
                single<PreferencesRepository> { deps.preferences }
                single<PlayerRepository> { deps.player }
                single<DiscordAuthRepository> { SignedOut }
                single<CoroutineScope> { deps.scope }
            })
        }.koin
        try {
            loadMediaService()
            koin.get<MediaServiceHandler>().dispatch(PlayerAction.Next)
        } finally {
            stopKoin()
        }
        assertEquals(listOf(PlayerAction.Next), deps.player.actions)
    }
}
