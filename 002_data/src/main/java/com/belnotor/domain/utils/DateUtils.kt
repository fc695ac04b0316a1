package com.belnotor.domain.utils

import kotlinx.datetime.LocalDateTime

/** The date helpers under the names the applier and LibrarySyncer2 call. */
object DateUtils {
    fun now(): LocalDateTime = currentDateTime()

    fun minusDays(dateTime: LocalDateTime, days: Int): LocalDateTime = dateTime.minusDays(days)
}
