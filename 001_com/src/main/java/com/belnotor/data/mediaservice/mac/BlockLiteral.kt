package com.belnotor.data.mediaservice.mac

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * Objective-C block literal structure.
 *
 * The @FieldOrder annotation ensures the fields are laid out in memory
 * in the order of Objective-C's block ABI.
 */
@Structure.FieldOrder("isa", "flags", "reserved", "invoke", "descriptor")
class BlockLiteral : Structure() {
    @JvmField var isa: Pointer? = null
    @JvmField var flags: Int = 0             // Block flags
    @JvmField var reserved: Int = 0          // Reserved field
    @JvmField var invoke: Pointer? = null    // Function pointer to the block's code
    @JvmField var descriptor: Pointer? = null // Block descriptor

    /**
     * Bits OR-ed into flags; with HAS_COPY_DISPOSE the descriptor's copy and dispose helpers are
     * read, with HAS_SIGNATURE its signature field.
     */
    companion object {
        // Block flags
        const val BLOCK_HAS_COPY_DISPOSE = 1 shl 25
        const val BLOCK_HAS_CTOR = 1 shl 26
        const val BLOCK_IS_GLOBAL = 1 shl 28
        const val BLOCK_HAS_STRET = 1 shl 29
        const val BLOCK_HAS_SIGNATURE = 1 shl 30
    }
}
