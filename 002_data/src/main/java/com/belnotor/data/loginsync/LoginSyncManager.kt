/*
 * Applies an approved login bundle in three steps: it stores each Google account through the
 * playlist DAO, switches to the account marked as in use, and saves any Last.fm session. It then
 * reports the services the bundle carried. The two implementation classes below only hold the
 * manager.
 */
package com.belnotor.data.loginsync

import com.belnotor.data.db.dao.PlaylistDao
import com.belnotor.domain.auth.AuthRepository
import com.belnotor.domain.data.model.loginsync.LoginSyncService
import com.belnotor.domain.repository.LoginSyncRepository
import com.belnotor.domain.repository.LoginSyncUseCase
import com.belnotor.domain.repository.SettingsRepository

/** Imports the logins of an approved bundle: Google accounts into the database, Last.fm into the settings. */
class LoginSyncManager(
    private val authRepository: AuthRepository,
    private val playlistDao: PlaylistDao,
    private val settingsRepository: SettingsRepository,
) {
    /** Returns the services imported. The account the phone uses becomes the one signed in. */
    suspend fun applyBundle(bundle: LoginBundle): List<LoginSyncService> {
        // Every account is inserted before one is chosen, so the chosen account already exists in
        // the database.
        bundle.accounts.forEach { playlistDao.insertGoogleAccount(it) }
        bundle.accounts.firstOrNull { it.isUsed }?.let { authRepository.useAccount(it) }
        bundle.lastfm?.let { settingsRepository.setLastfmSession(it.sessionKey, it.username) }
        return LoginSyncCodec.extractServices(bundle)
    }
}

class LoginSyncUseCaseImpl(private val manager: LoginSyncManager) : LoginSyncUseCase

class LoginSyncRepositoryImpl(private val manager: LoginSyncManager) : LoginSyncRepository
