/*
 * Supplies in-memory fakes for the media service's dependencies, plus a song builder, for the
 * media service tests. The fakes record what the service passes in (player actions, seek
 * positions, songs whose like status is refreshed) in public lists that a test reads afterwards.
 * They answer reads with fixed flows that emit two values each, so a test can tell whether the
 * service takes the first value or a later one. MediaDeps builds a fresh set of fakes for each
 * instance, so a test that makes its own sees no state from another.
 */
package com.belnotor.data.mediaservice

import com.belnotor.domain.data.MainRepository
import com.belnotor.domain.data.entities.PlaybackEvent
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.data.model.discord.DiscordSession
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import com.belnotor.domain.mediaservice.player.PlaybackReadiness
import com.belnotor.domain.mediaservice.player.PlayerAction
import com.belnotor.domain.mediaservice.player.QueueSnapshot
import com.belnotor.domain.repository.PlayerRepository
import com.belnotor.domain.repository.PreferencesRepository
import com.belnotor.domain.repository.QueueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.datetime.LocalDateTime

// What the app hands the media service, recording what reaches it.
internal class FakePlayer : PlayerRepository {
    /**
     * Filled in call order by perform; nothing clears it, so a test sees every action since this
     * fake was built.
     */
    val actions = mutableListOf<PlayerAction>()
    val seeks = mutableListOf<Long>()
    /**
     * Starts not ready; as a MutableStateFlow, a test can set value to emit a new readiness to
     * collectors.
     */
    override val readiness = MutableStateFlow(PlaybackReadiness(false))
    override suspend fun perform(action: PlayerAction) { actions += action }
    override fun seekTo(positionMs: Long) { seeks += positionMs }
}

internal class FakeLibrary : MainRepository {
    val refreshed = mutableListOf<Song>()
    override suspend fun refreshLikeStatus(song: Song) { refreshed += song }
    /**
     * Ignores the event and always emits 7 then 8, which the service test expects to find logged
     * as two inserted ids.
     */
    override fun insertPlaybackEvent(event: PlaybackEvent) = flowOf(7L, 8L)
}

internal class FakeQueue : QueueRepository {
    override val snapshot = MutableStateFlow(QueueSnapshot(emptyList()))
}

internal class FakeSessionStore : DiscordSessionStore {
    /**
     * Two distinct tokens, so a test can check that only the first emission is read; the setters
     * below discard their argument.
     */
    override fun observeAccessToken() = flowOf("token-1", "token-2")
    override suspend fun setAccessToken(token: String) = Unit
    override fun observeSession() = flowOf<DiscordSession?>(null)
    override suspend fun updateSession(session: DiscordSession?) = Unit
}

internal class FakePreferences : PreferencesRepository {
    /**
     * Emits track-1 then track-2; the factory test expects firstTrackId to return only track-1.
     */
    override fun trackIdFlow() = flowOf("track-1", "track-2")
}

/**
 * Stateless object shared by all tests: no Discord login is available, and getAccessToken returns
 * null whatever forceRefresh is.
 */
internal object SignedOut : DiscordAuthRepository {
    override val isAvailable = false
    override val isLoggedIn = flowOf(false)
    override suspend fun getAccessToken(forceRefresh: Boolean): String? = null
}

/**
 * scope is the test's own coroutine scope, which the tests pass on to createMediaService.
 */
internal class MediaDeps(val scope: CoroutineScope) {
    val player = FakePlayer()
    val library = FakeLibrary()
    val queue = FakeQueue()
    val store = FakeSessionStore()
    val preferences = FakePreferences()
}

/**
 * Builds an available, non-video, non-explicit song titled "Song <id>", with every optional field
 * null and a fixed updatedAt so no clock is read.
 */
internal fun testSong(id: String) = Song(
    id, null, null, null, null, null, null, isAvailable = true, isVideo = false, isExplicit = false,
    localPlaylistId = null, musicVideoType = null, title = "Song $id", thumbnails = null, pathsMap = null,
    videoUri = null, memoryId = null, customThumbUrl = null, updatedAt = LocalDateTime(2026, 1, 1, 0, 0),
)
