/*
 * Classifies sync change records, chooses which of two conflicting records wins, and provides
 * helpers for random UUID strings and for converting between epoch milliseconds and local
 * date-times in the system zone or UTC.
 */
package com.belnotor.data.librarysync

import com.belnotor.domain.data.entities.sync.ChangeRecord
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * && binds tighter than ||, so SET counts as active only when value is "1".
 */
internal fun ChangeRecord.isActiveAction(): Boolean =
    action == "UPSERT" || action == "ADD" || action == "SET" && value == "1"

internal fun ChangeRecord.isRemoval(): Boolean =
    action == "DELETE" || action == "SET" && value == "0"

// Later timestamp wins; on a tie an active action wins, then the larger id.
internal fun ChangeRecord.isPreferredOver(other: ChangeRecord?): Boolean =
    if (other == null) {
        // Any record is preferred over a missing one.
        true
    } else if (timestamp != other.timestamp) {
        timestamp > other.timestamp
    } else if (isActiveAction() != other.isActiveAction()) {
        isActiveAction()
    } else {
        // With equal timestamps and equal activity, the larger id wins, e.g. ids 7 and 5 resolve
        // to 7.
        id > other.id
    }

internal fun randomUuid(): String {
    val bytes = Random.nextBytes(16)
    // Version 4 and IETF variant bits
    bytes[6] = ((bytes[6].toInt() and 0x0F) or 0x40).toByte()
    bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()
    val hex = bytes.joinToString(separator = "") {
        // Masking with 0xFF turns a signed byte such as -1 into 255, printed "ff", so each of the
        // 16 bytes gives exactly two hex digits for the 8-4-4-4-12 split.
        it.toInt().and(0xFF).toString(16).padStart(2, '0')
    }
    return "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${
        hex.substring(
            16,
            20
        )
    }-${hex.substring(20)}"
}

internal fun currentTimeMillis(): Long = Clock.System.now().toEpochMilliseconds()

/**
 * The result depends on the device's current time zone; the UTC pair below does not.
 */
internal fun kotlinx.datetime.LocalDateTime.toEpochMillisDefault(): Long =
    toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()

internal fun Long.toLocalDateTimeDefault(): kotlinx.datetime.LocalDateTime =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault())

internal fun kotlinx.datetime.LocalDateTime.toEpochMillisUtc(): Long =
    toInstant(TimeZone.UTC).toEpochMilliseconds()

internal fun Long.toLocalDateTimeUtc(): kotlinx.datetime.LocalDateTime =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.UTC)
