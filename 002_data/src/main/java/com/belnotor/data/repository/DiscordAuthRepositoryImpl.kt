/*
 * Runs a Discord login through OAuth where the platform supports it, and otherwise falls back to a
 * stored plain access token. startLogin keeps a pending authorization in memory and returns its
 * URL; completeLogin exchanges the callback URL against it and stores a session with an absolute
 * expiry time. getAccessToken reads that session under a mutex and refreshes it near expiry or on
 * request, clearing it when the refresh token is rejected. All other state lives in the session
 * store.
 */
package com.belnotor.data.repository

import com.belnotor.common.logging.AppLogger
import com.belnotor.domain.data.model.discord.DiscordSession
import com.belnotor.domain.failure.DiscordAuthRepository
import com.belnotor.domain.manager.DiscordSessionStore
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.simpmusic.discord.DiscordOAuth
import org.simpmusic.discord.DiscordOAuthException
import org.simpmusic.discord.DiscordSupport
import org.simpmusic.discord.OAuthTokens
import org.simpmusic.discord.PendingAuthorization

/**
 * Handles the Discord login OAuth.
 *
 * Every call to [getAccessToken] refreshes the access token when it is about
 * to expire, so the user does not have to login again.
 */
class DiscordAuthRepositoryImpl(
    private val sessionStore: DiscordSessionStore,
) : DiscordAuthRepository {
    /**
     * In the shown code this scope only runs the startup cleanup in init; SupervisorJob keeps one
     * failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Keeps token refreshes from running in parallel
    private val refreshMutex = Mutex()

    // The login that is in progress between startLogin and completeLogin
    @Volatile
    private var pendingAuth: PendingAuthorization? = null

    /**
     * Read once at construction; every method branches on it between the OAuth session and the
     * plain token.
     */
    override val isAvailable: Boolean = DiscordSupport.isSupported()

    init {
        if (isAvailable) {
            // With OAuth available, a stored plain access token is deleted
            scope.launch {
                if (sessionStore.observeAccessToken().first().isNotEmpty()) {
                    sessionStore.setAccessToken("")
                }
            }
        }
    }

    /**
     * Chosen once: with OAuth, logged in means a session is stored; without it, the plain token is
     * not blank.
     */
    override val isLoggedIn: Flow<Boolean> = if (isAvailable) {
        sessionStore.observeSession().map { it != null }
    } else {
        sessionStore.observeAccessToken().map { it.isNotBlank() }
    }

    /**
     * Calling this again replaces the earlier pending authorization, so a later callback is
     * exchanged against the newest one.
     */
    fun startLogin(): String? {
        if (!isAvailable) return null
        val auth = DiscordOAuth.startAuthorization()
        pendingAuth = auth
        return auth.authorizeUrl()
    }

    suspend fun completeLogin(callbackUrl: String): Boolean {
        val auth = pendingAuth
        if (auth == null) {
            AppLogger.warn("Auth", "Discord: callback without a login in progress")
            return false
        }
        return try {
            val tokens = DiscordOAuth.exchangeCode(callbackUrl, auth)
            saveSession(tokens)
            // Cleared only after a successful exchange, so a failed callback leaves the same
            // authorization in place to try again.
            pendingAuth = null
            AppLogger.info("Auth", "Discord: logged in through OAuth")
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.warn("Auth", "Discord: login failed: ${e.message}")
            false
        }
    }

    override suspend fun getAccessToken(forceRefresh: Boolean): String? {
        if (!isAvailable) {
            return sessionStore.observeAccessToken().first().takeIf { it.isNotBlank() }
        }
        // Concurrent callers queue here, so a caller that waits behind a refresh reads the newly
        // saved session and, unless forcing, returns it without another refresh.
        return refreshMutex.withLock {
            val session = sessionStore.observeSession().first() ?: return@withLock null
            val nowMs = Clock.System.now().toEpochMilliseconds()
            // With expiry 15 minutes away, 900000 ms exceeds the 600000 ms margin and the stored
            // token is returned; at 5 minutes away it is refreshed.
            if (!forceRefresh &&
                session.expiresAtMs - nowMs > refreshMargin.inWholeMilliseconds
            ) {
                return@withLock session.accessToken
            }
            try {
                val tokens = DiscordOAuth.refreshTokens(session.refreshToken)
                saveSession(tokens).accessToken
            } catch (e: CancellationException) {
                throw e
            } catch (e: DiscordOAuthException) {
                if (e.isRejected()) {
                    // The refresh token is no longer valid: the user has to login again
                    AppLogger.warn("Auth", "Discord: refresh token rejected, logging out")
                    sessionStore.updateSession(null)
                    null
                } else {
                    AppLogger.warn("Auth", "Discord: refreshing the token failed: ${e.message}")
                    // Any other failure keeps the old token while it has not expired
                    session.accessToken.takeIf { nowMs < session.expiresAtMs }
                }
            } catch (e: Exception) {
                AppLogger.warn("Auth", "Discord: refreshing the token failed: ${e.message}")
                // Same fallback as a non-rejecting OAuth error: the old token until its expiry,
                // null after it.
                session.accessToken.takeIf { nowMs < session.expiresAtMs }
            }
        }
    }

    /**
     * Also drops any login in progress, so a late callback returns false.
     */
    suspend fun logout() {
        pendingAuth = null
        if (isAvailable) {
            sessionStore.updateSession(null)
        } else {
            sessionStore.setAccessToken("")
        }
    }

    /**
     * Turns the relative lifetime into an absolute time, e.g. expiresInSeconds 3600 gives now plus
     * 3600000 ms; 1000L keeps the product in Long.
     */
    private suspend fun saveSession(tokens: OAuthTokens): DiscordSession {
        val session = DiscordSession(
            accessToken = tokens.accessToken(),
            refreshToken = tokens.refreshToken(),
            expiresAtMs = Clock.System.now().toEpochMilliseconds() + tokens.expiresInSeconds() * 1000L,
        )
        sessionStore.updateSession(session)
        return session
    }

    private companion object {
        /**
         * How long before expiry getAccessToken starts refreshing.
         */
        val refreshMargin = 10.minutes
    }
}
