/*
 * Runs the wrapped suspend block each time runSuspend is called.
 */
package com.belnotor.data.mediaservice

internal class InvokeBlockAction(
    private val block: suspend () -> Unit,
) {
    suspend fun runSuspend() {
        block()
    }
}
