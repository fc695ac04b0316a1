/*
 * Wraps a suspend block and runs it in the caller's coroutine when invoked.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.CoroutineScope

internal class ScopedBlockInvoker(
    private val block: suspend () -> Unit,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        block.invoke()
    }
}
