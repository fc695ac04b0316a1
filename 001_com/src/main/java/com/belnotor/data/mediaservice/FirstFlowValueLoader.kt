/*
 * Suspends until the data store's access-token flow emits, returns that value, then stops
 * collecting.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class FirstFlowValueLoader(
    private val handler: MediaService,
) {
    suspend fun runSuspend(scope: CoroutineScope): String =
        handler.dataStore.observeAccessToken().first()
}
