/*
 * An open status type for downloads; ByteProgress is defined here, and RawProgressFlow keeps only
 * that kind.
 */
package com.belnotor.domain.mediaservice.state

/** The state of a download; the store hands in its own kinds beside [ByteProgress]. */
interface DownloadStatus {
    /** [bytesDone] bytes of the current download have arrived. */
    class ByteProgress(private val bytesDone: Long) : DownloadStatus {
        fun bytesDone(): Long = bytesDone
    }
}
