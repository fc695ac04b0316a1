/*
 * JNA Library marker interface with no methods and an empty companion.
 */
package com.belnotor.data.mediaservice.mac

import com.sun.jna.Library

internal interface DynamicLibrary : Library {
    companion object
}
