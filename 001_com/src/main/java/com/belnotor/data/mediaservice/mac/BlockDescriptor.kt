/*
 * JNA structure with the Objective-C block descriptor layout: reserved and size, then copy,
 * dispose and signature pointers, in FieldOrder sequence.
 */
package com.belnotor.data.mediaservice.mac

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("reserved", "size", "copy_helper", "dispose_helper", "signature")
class BlockDescriptor : Structure() {
    @JvmField var reserved: Long = 0
    @JvmField var size: Long = 0
    @JvmField var copy_helper: Pointer? = null
    @JvmField var dispose_helper: Pointer? = null
    @JvmField var signature: Pointer? = null
}
