/*
 * Stores the Discord sign-in in two forms, a bare access token and a full OAuth session. Each form
 * can be read as a flow and written with a suspend setter. The session is nullable, and the
 * repository tests treat null as signed out.
 */
package com.belnotor.domain.manager

import com.belnotor.domain.data.model.discord.DiscordSession
import kotlinx.coroutines.flow.Flow

/** Where the app keeps the Discord sign-in: the access token and the OAuth session. */
interface DiscordSessionStore {
    fun observeAccessToken(): Flow<String>

    suspend fun setAccessToken(token: String)

    fun observeSession(): Flow<DiscordSession?>

    suspend fun updateSession(session: DiscordSession?)

    /** The kind of proxy the app's connections go through. */
    enum class ProxyType { HTTP, SOCKS }
}
