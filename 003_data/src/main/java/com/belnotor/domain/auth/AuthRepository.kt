/*
 * Lets login sync hand an imported Google account to the app's sign-in.
 */
package com.belnotor.domain.auth

import com.belnotor.domain.data.entities.GoogleAccountEntity

/** The app's sign-in, handed in by the app: what login sync writes. */
interface AuthRepository {
    suspend fun useAccount(account: GoogleAccountEntity)
}
