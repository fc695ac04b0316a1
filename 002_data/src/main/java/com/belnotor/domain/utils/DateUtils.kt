/*
 * Gathers two date helpers in one object; minusDays delegates to a minusDays call on the date-time
 * itself.
 */
package com.belnotor.domain.utils

import kotlinx.datetime.LocalDateTime

/** Date helpers of library sync: the current local date-time and a date-time some days earlier. */
object DateUtils {
    fun now(): LocalDateTime = currentDateTime()

    fun minusDays(dateTime: LocalDateTime, days: Int): LocalDateTime = dateTime.minusDays(days)
}
