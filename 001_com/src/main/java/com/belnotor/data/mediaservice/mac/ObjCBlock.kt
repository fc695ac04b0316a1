package com.belnotor.data.mediaservice.mac

import com.sun.jna.Callback
import com.sun.jna.Pointer

/**
 * Functional interface for command handler blocks
 */
fun interface ObjCBlock : Callback {
    /**
     * block points at the block literal; the Int is returned to native code.
     */
    fun invoke(
        block: Pointer?,
        event: Pointer?,
    ): Int
}
