/*
 * JNA callback passed to dispatch_sync_f; invoke receives its context pointer.
 */
package com.belnotor.data.mediaservice.mac

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal fun interface DispatchWork : Callback {
    fun invoke(context: Pointer?)
}
