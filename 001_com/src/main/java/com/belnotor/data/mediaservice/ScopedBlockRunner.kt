/*
 * Holds a suspend lambda and calls it directly, so its exceptions reach the caller.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.CoroutineScope

internal class ScopedBlockRunner(
    private val block: suspend () -> Unit,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        block()
    }
}
