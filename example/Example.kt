/*
 * The one DataStore and coroutine scope are shared by hand-built objects and by Koin singletons,
 * so values written here are the ones the loaded services read. After the loaders run, main
 * exercises in turn a setting round trip, the media service handler, a MediaServiceStore, cookie
 * export and library-sync pairing. It then undoes the setup in reverse: Koin, database, scope,
 * folder.
 */
package com.belnotor.example

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnotor.common.PreferenceKey
import com.belnotor.data.browserlogin.BrowserCookie
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.di.loader.loadLoginSyncModule
import com.belnotor.data.di.loader.loadMediaService
import com.belnotor.data.mediaservice.MediaServiceStore
import com.belnotor.data.preferences.PreferenceKeys
import com.belnotor.data.preferences.StringPrefFlow3
import com.belnotor.data.repository.DiscordAuthRepositoryImpl
import com.belnotor.domain.auth.AuthRepository
import com.belnotor.domain.browserlogin.ProfileType
import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.data.entities.GoogleAccountEntity
import com.belnotor.domain.data.entities.PlaybackEvent
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.data.model.discord.DiscordSession
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.handler.MediaServiceHandler
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import com.belnotor.domain.mediaservice.state.DownloadStatus
import com.belnotor.domain.repository.LibrarySyncRepository
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import com.belnotor.domain.repository.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform
import org.simpmusic.autoeq.AutoEqApi
import java.nio.file.Files

/**
 * Starts the back end as an app would: a settings store and a database in a temporary folder, Koin
 * with what only the app gives, then the loaders; then uses the real classes and prints what happens.
 */
fun main() = runBlocking {
    val dir = Files.createTempDirectory("backend-example").toFile()
    // SupervisorJob keeps one failed child from cancelling the rest. This scope runs the
    // DataStore, is the Koin CoroutineScope single and drives the MediaServiceStore, and it is
    // cancelled at the end.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val dataStore = PreferenceDataStoreFactory.create(scope = scope) { dir.resolve("settings.preferences_pb") }
    val database = MusicDatabase(dir.resolve("music.db").path)
    // Keeps the token and session in memory only, starting with an empty token and a null session.
    // The same object is both the DiscordSessionStore single and the store passed to
    // DiscordAuthRepositoryImpl, so both see one token.
    val sessionStore = object : DiscordSessionStore {
        private val token = MutableStateFlow("")
        private val session = MutableStateFlow<DiscordSession?>(null)
        override fun observeAccessToken() = token
        override suspend fun setAccessToken(token: String) { this.token.value = token }
        override fun observeSession() = session
        override suspend fun updateSession(session: DiscordSession?) { this.session.value = session }
    }
    // Prints each action and each seek instead of playing, and starts out ready, so any call made
    // on the player shows in the output.
    val player = object : PlayerRepository {
        override val readiness = MutableStateFlow(PlaybackReadiness(isReady = true))
        override suspend fun perform(action: PlayerAction) = println("player: $action")
        override fun seekTo(positionMs: Long) = println("player: seek to $positionMs ms")
    }
    startKoin {
        modules(module {
            single<DataStore<Preferences>> { dataStore }
            single { database }
            single { AutoEqApi(dir.resolve("autoeq").toURI().toString()) }
            single<AuthRepository> { object : AuthRepository { override suspend fun useAccount(account: GoogleAccountEntity) = println("app: account ${account.email}") } }
            single<SettingsRepository> { object : SettingsRepository { override suspend fun setLastfmSession(sessionKey: String, username: String) = println("app: last.fm $username") } }
            single<DiscordSessionStore> { sessionStore }
            single<DiscordAuthRepository> { DiscordAuthRepositoryImpl(sessionStore) }
            single<MainRepository> {
                object : MainRepository {
                    override suspend fun refreshLikeStatus(song: Song) = println("app: refresh ${song.videoId}")
                    /**
                     * Stores nothing; the returned flow just emits 1.
                     */
                    override fun insertPlaybackEvent(event: PlaybackEvent) = flowOf(1L)
                }
            }
            single<QueueRepository> { object : QueueRepository { override val snapshot = MutableStateFlow(QueueSnapshot(trackIds = emptyList())) } }
            single<PreferencesRepository> { object : PreferencesRepository { override fun trackIdFlow() = flowOf("") } }
            single<PlayerRepository> { player }
            single<CoroutineScope> { scope }
        })
    }
    // The loaders run after startKoin, with the app-side singles already defined;
    // KoinPlatform.getKoin works only while Koin is started.
    loadLoginSyncModule()
    loadMediaService()
    val koin = KoinPlatform.getKoin()

    val keys = PreferenceKeys(dataStore)
    // The value is read back through StringPrefFlow3 over the same data flow, and first() takes
    // the value current when it is collected.
    keys.setStringValue("hello")
    println("setting: wrote \"hello\", read \"${StringPrefFlow3(keys.dataStore.data).first()}\"")

    val service = koin.get<MediaServiceHandler>()
    // playPause and seek return Jobs; join waits for each one, so it finishes before the next
    // step.
    service.playPause().join()
    service.seek(12.5).join()

    // The media service's store: a download's progress, and which of two settings are on while the
    // settings layer's "enabled" switch is on.
    val downloads = MutableSharedFlow<DownloadStatus>()
    // Two watched keys; the switch key reuses the name of PreferenceKeys.enabledKey.
    val watched = listOf(PreferenceKey { "lyrics" }, PreferenceKey { "crossfade" })
    val store = MediaServiceStore(downloads, MutableStateFlow(MediaServiceStore.Download { 20_000 }), dataStore,
        watched, PreferenceKey { PreferenceKeys.enabledKey().name }, scope)
    // A MutableSharedFlow without replay drops an emission that nobody collects, so this waits
    // until the store has subscribed before emitting.
    downloads.subscriptionCount.first { it > 0 }
    downloads.emit(DownloadStatus.ByteProgress(5_000))
    // 5,000 of the 20,000-byte total gives 25.0; first skips values of 0 until the emission has
    // been handled.
    println("progress: ${store.progressState().first { it > 0f }}%")
    dataStore.edit { it[stringPreferencesKey("lyrics")] = "TRUE"; it[stringPreferencesKey("crossfade")] = "FALSE" }
    keys.setEnabled(true)
    // In the store's test only an exact "TRUE" joins the set, so lyrics should appear and
    // crossfade should not once the switch reads as on; first waits for the first non-empty set.
    println("settings on: ${store.settingsState().first { it.isNotEmpty() }}")

    val cookies = listOf(BrowserCookie(".youtube.com", "SAPISID", "secret", "/", 0L, secure = true, httpOnly = false))
    // exportCookies turns the list into data for the YOUTUBE_MUSIC profile, and only its Cookie
    // header is printed.
    println("cookies: Cookie header \"${BrowserCookie.exportCookies(cookies, ProfileType.YOUTUBE_MUSIC).cookieHeader}\"")

    val sync = koin.get<LibrarySyncRepository>()
    sync.startPairing()
    // pairingState.value is read right after each call, so it shows whatever state that call left.
    println("pairing: ${sync.pairingState.value}")
    sync.cancelPairing()
    println("pairing: ${sync.pairingState.value}")

    // The database is closed and the scope cancelled before the folder holding their files is
    // deleted.
    stopKoin()
    database.close()
    scope.cancel()
    dir.deleteRecursively()
    println("done")
}
