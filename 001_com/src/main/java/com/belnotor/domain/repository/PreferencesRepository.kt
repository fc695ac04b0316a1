/*
 * Streams a stored track id as a flow of strings.
 */
package com.belnotor.domain.repository

import kotlinx.coroutines.flow.Flow

/** The app's preferences, handed to the media service. */
interface PreferencesRepository {
    fun trackIdFlow(): Flow<String>
}
