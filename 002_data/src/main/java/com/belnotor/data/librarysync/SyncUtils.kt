/*
 * Converts between epoch milliseconds and LocalDateTime, using either the system zone or UTC, and
 * builds random version 4 UUID strings. It also ranks two sync changes: the later timestamp wins,
 * then an addition beats anything else, then the larger id.
 */
package com.belnotor.data.librarysync

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import com.belnotor.domain.data.entities.sync.ChangeItem
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.Instant

object SyncUtils {
    fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()

    /**
     * The time is read in the system zone, while the AtUtc variants use UTC, so mixing the
     * two shifts values by the zone offset.
     */
    fun toEpochMillis(dateTime: LocalDateTime): Long =
        dateTime.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()

    fun fromEpochMillis(value: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(value).toLocalDateTime(TimeZone.currentSystemDefault())

    fun toEpochMillisAtUtc(dateTime: LocalDateTime): Long =
        dateTime.toInstant(TimeZone.UTC).toEpochMilliseconds()

    fun fromEpochMillisAtUtc(value: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(value).toLocalDateTime(TimeZone.UTC)

    // Random (version 4) UUID in its canonical text form
    fun generateUuid(): String {
        val bytes = Random.nextBytes(16)
        // Keeps the low nibble and forces the high nibble to 0100, which marks version 4.
        bytes[6] = ((bytes[6].toInt() and 0x0f) or 0x40).toByte()
        // Forces the top two bits to 10, the RFC 4122 variant.
        bytes[8] = ((bytes[8].toInt() and 0x3f) or 0x80).toByte()
        // Sixteen bytes give 32 hex characters, cut below into groups of 8-4-4-4-12.
        val hex = bytes.joinToString(separator = "") { it.toHexByte() }
        return buildString {
            append(hex.substring(0, 8))
            append('-')
            append(hex.substring(8, 12))
            append('-')
            append(hex.substring(12, 16))
            append('-')
            append(hex.substring(16, 20))
            append('-')
            append(hex.substring(20))
        }
    }

    fun isNewerThan(
        a: ChangeItem,
        b: ChangeItem?,
    ): Boolean {
        // With no competing change, a wins.
        if (b == null) return true
        // For example, timestamp 1000 beats 999 whatever the operations are.
        if (a.timestamp != b.timestamp) return a.timestamp > b.timestamp

        fun isAddition(change: ChangeItem): Boolean =
            change.operation == "UPSERT" ||
                change.operation == "ADD" ||
                (change.operation == "SET" && change.value == "1")

        val aIsAdd = isAddition(a)
        val bIsAdd = isAddition(b)
        // On equal timestamps, ADD beats DELETE.
        if (aIsAdd != bIsAdd) return aIsAdd

        // Equal ids give false.
        return a.id > b.id
    }

    /**
     * SET with a value other than "0" or "1" counts as neither a deletion nor an addition.
     */
    fun isDeletion(action: ChangeItem): Boolean =
        action.operation == "DELETE" ||
            (action.operation == "SET" && action.value == "0")
}

/**
 * Masking maps -1 to "ff" rather than "-1", and padding turns 5 into "05".
 */
private fun Byte.toHexByte(): String =
    ((toInt() and 0xFF).toString(16)).padStart(2, '0')
