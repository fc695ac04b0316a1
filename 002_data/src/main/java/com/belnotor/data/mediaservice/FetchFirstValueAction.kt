/*
 * Suspends until the track id flow emits, then returns that value.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.flow.first

internal class FetchFirstValueAction(
    private val service: MediaService,
) {
    suspend fun runSuspend(): String = service.preferences.trackIdFlow().first()
}
