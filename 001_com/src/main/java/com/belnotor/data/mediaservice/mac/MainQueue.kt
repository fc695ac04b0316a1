package com.belnotor.data.mediaservice.mac

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * Thin helper for dispatching work synchronously to the main queue.
 * If the native dispatch functions or the main queue cannot be loaded,
 * work submitted from a non-main thread is not run and false is returned.
 */
internal object MainQueue {
    /**
     * Failed loads become null rather than throwing, so runSync just returns false off the main
     * thread.
     */
    private val libC: LibC? = runCatching { Native.load("c", LibC::class.java) }.getOrNull()
    private val dispatch: Dispatch? = runCatching { Native.load("System", Dispatch::class.java) }.getOrNull()
    private val mainQueue: Pointer? =
        runCatching {
            // The main queue is this global object itself, so its address is the queue handle.
            NativeLibrary.getInstance("System").getGlobalVariableAddress("_dispatch_main_q")
        }.getOrNull()

    fun isMainThread(): Boolean = libC?.pthread_main_np() == 1

    /**
     * Run [block] on the main queue, rethrowing any failure on the calling thread.
     */
    fun runSync(block: () -> Unit): Boolean {
        // Run inline here; a synchronous dispatch to the main queue from the main thread
        // deadlocks.
        if (isMainThread()) {
            block()
            return true
        }

        val lib = dispatch ?: return false
        val queue = mainQueue ?: return false
        var failure: Throwable? = null

        lib.dispatch_sync_f(
            queue = queue,
            context = null,
            work =
                DispatchWork { _ ->
                    try {
                        block()
                    } catch (t: Throwable) {
                        // Not rethrown inside the native callback; kept and rethrown once
                        // dispatch_sync_f returns.
                        failure = t
                    }
                },
        )
        failure?.let { throw it }
        return true
    }

    private interface Dispatch : Library {
        fun dispatch_sync_f(
            queue: Pointer,
            context: Pointer?,
            work: DispatchWork,
        )
    }

    private interface LibC : Library {
        fun pthread_main_np(): Int
    }
}
