package com.belnotor.data.mediaservice.mac

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * Objective-C runtime binding for messages that return a double
 */
interface ObjCRuntimeDouble : Library {
    // double objc_msgSend(id self, SEL op)
    fun objc_msgSend(
        receiver: Pointer,
        selector: Pointer,
    ): Double

    companion object {
        @get:JvmName("library")
        private val library by lazy { loadLibrary() }

        fun getLibrary(): ObjCRuntimeDouble = library

        /**
         * JNA fixes each method's return type, so a double-returning objc_msgSend needs its own
         * interface.
         */
        private fun loadLibrary(): ObjCRuntimeDouble = Native.load("objc", ObjCRuntimeDouble::class.java)
    }
}
