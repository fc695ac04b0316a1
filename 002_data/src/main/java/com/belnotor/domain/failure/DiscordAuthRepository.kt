/*
 * Lets callers see whether Discord OAuth is offered, watch the login state and request an access
 * token, which may be null.
 */
package com.belnotor.domain.failure

import kotlinx.coroutines.flow.Flow

/** The Discord sign-in as the media service sees it: whether OAuth is offered, logged in, and the access token. */
interface DiscordAuthRepository {
    val isAvailable: Boolean
    val isLoggedIn: Flow<Boolean>

    suspend fun getAccessToken(forceRefresh: Boolean): String?
}
