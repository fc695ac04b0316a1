package com.belnotor.domain.utils

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/** Now, in the system zone. */
fun currentDateTime(): LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

/** The same time of day [days] calendar days earlier. */
fun LocalDateTime.minusDays(days: Int): LocalDateTime = LocalDateTime(date.minus(days, DateTimeUnit.DAY), time)
