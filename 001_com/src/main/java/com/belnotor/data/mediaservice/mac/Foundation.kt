/*
 * JNA binding for Foundation's NSClassFromString, which the companion loads lazily, once, on first
 * access.
 */
package com.belnotor.data.mediaservice.mac

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * Interface to Foundation framework
 */
interface Foundation : Library {
    fun NSClassFromString(className: String?): Pointer?

    companion object {
        private val library by lazy { loadLibrary() }

        // Native.load throws if the Foundation framework cannot be opened, and nothing here
        // catches it.
        private fun loadLibrary(): Foundation = Native.load("Foundation", Foundation::class.java)
    }
}
