/*
 * Lets login sync store an imported Last.fm session key and username.
 */
package com.belnotor.domain.repository

/** The app's settings, handed in by the app: what login sync writes. */
interface SettingsRepository {
    suspend fun setLastfmSession(sessionKey: String, username: String)
}
