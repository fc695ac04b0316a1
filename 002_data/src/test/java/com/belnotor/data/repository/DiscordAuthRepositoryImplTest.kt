/*
 * Tests the Discord auth repository against an in-memory session store. Without OAuth support,
 * only a plain stored token counts. With OAuth support, a login runs through a redirect, a token
 * is reused or refreshed depending on its remaining lifetime, the old token is kept when OAuth is
 * unreachable, and a rejected refresh token logs out. The global DiscordSupport and DiscordOAuth
 * switches are reset after each test.
 */
package com.belnotor.data.repository

import com.belnotor.domain.data.model.discord.DiscordSession
import com.belnotor.domain.manager.DiscordSessionStore
import java.net.HttpURLConnection
import java.net.URI
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.simpmusic.discord.DiscordOAuth
import org.simpmusic.discord.DiscordSupport

class DiscordAuthRepositoryImplTest {
    /**
     * Keeps the token and the session in state flows, so each write is visible to the repository's
     * next read and to the assertions.
     */
    private class MemoryStore : DiscordSessionStore {
        val token = MutableStateFlow("")
        val session = MutableStateFlow<DiscordSession?>(null)
        override fun observeAccessToken() = token
        override suspend fun setAccessToken(token: String) { this.token.value = token }
        override fun observeSession() = session
        override suspend fun updateSession(session: DiscordSession?) { this.session.value = session }
    }

    private val store = MemoryStore()

    @AfterEach
    fun reset() {
        // These switches are global, so resetting them keeps one test's settings from leaking into
        // the next.
        DiscordSupport.supported = false
        DiscordOAuth.reachable = true
    }

    // Opens the authorize URL as a browser would and returns the callback URL it is sent to.
    private fun follow(authorizeUrl: String): String {
        val connection = URI(authorizeUrl).toURL().openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 response and its Location header, the callback
        // URL, can be read.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }

    private fun expireIn(minutes: Int) {
        // Moves the stored session's expiry to the given number of minutes from now; a session
        // must already exist.
        store.session.value = store.session.value!!.copy(expiresAtMs = System.currentTimeMillis() + minutes * 60_000L)
    }

    @Test
    fun storedTokenWithoutOAuth() = runTest {
        val repository = DiscordAuthRepositoryImpl(store)
        assertFalse(repository.isAvailable)
        assertNull(repository.startLogin())
        // A blank token counts as no token, even with forceRefresh.
        store.token.value = "  "
        assertNull(repository.getAccessToken(forceRefresh = true))
        assertFalse(repository.isLoggedIn.first())
        store.token.value = "plain"
        assertEquals("plain", repository.getAccessToken(forceRefresh = true))
        assertTrue(repository.isLoggedIn.first())
        repository.logout()
        // Logout clears the stored token to the empty string.
        assertEquals("", store.token.value)
        assertFalse(repository.isLoggedIn.first())
    }

    @Test
    fun oauthLoginReuseRefreshAndFailures() = runTest {
        DiscordSupport.supported = true
        val repository = DiscordAuthRepositoryImpl(store)
        // A callback is refused when no login has been started.
        assertFalse(repository.completeLogin("http://localhost/callback?code=x"))
        val callback = follow(repository.startLogin()!!)
        assertTrue(repository.completeLogin(callback))
        assertTrue(repository.isLoggedIn.first())
        val first = store.session.value!!

        // More than ten minutes left: reused. Under ten: refreshed and stored.
        assertEquals(first.accessToken, repository.getAccessToken(forceRefresh = false))
        // Nine minutes left is under the ten-minute threshold, so the next call refreshes the
        // token.
        expireIn(9)
        val refreshed = repository.getAccessToken(forceRefresh = false)
        assertNotEquals(first.accessToken, refreshed)
        // The refreshed token is also written into the stored session.
        assertEquals(refreshed, store.session.value!!.accessToken)

        // Another failure keeps the old token while it is valid and keeps the session.
        expireIn(5)
        // With OAuth unreachable and five minutes left, the old token is still valid and is
        // returned.
        DiscordOAuth.reachable = false
        assertEquals(refreshed, repository.getAccessToken(forceRefresh = true))
        assertTrue(repository.isLoggedIn.first())

        // A rejected refresh token logs out.
        DiscordOAuth.reachable = true
        store.session.value = store.session.value!!.copy(refreshToken = "unknown")
        // The refresh fails with the unknown token, so null is returned and the session is
        // cleared.
        assertNull(repository.getAccessToken(forceRefresh = true))
        assertNull(store.session.value)
        assertFalse(repository.isLoggedIn.first())
    }

    @Test
    fun logoutEndsSessionAndPendingLogin() = runTest {
        DiscordSupport.supported = true
        val repository = DiscordAuthRepositoryImpl(store)
        assertTrue(repository.completeLogin(follow(repository.startLogin()!!)))
        // A second login is started but not completed before logout.
        val callback = follow(repository.startLogin()!!)
        repository.logout()
        assertNull(store.session.value)
        // That pending login's callback is refused after logout.
        assertFalse(repository.completeLogin(callback))
    }
}
