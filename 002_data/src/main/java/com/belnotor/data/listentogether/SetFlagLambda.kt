/*
 * Suspend lambda object that applies a fixed enabled value to the player state.
 */
package com.belnotor.data.listentogether

import kotlinx.coroutines.CoroutineScope

class SetFlagLambda(
    private val owner: ListenTogetherBridge,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The player is read through the owner on every call, not when the object is built.
        owner.mediaPlayerHandler.player.state.setEnabled(enabled)
    }
}
