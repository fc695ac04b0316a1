package com.belnotor.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Tracks which session prerequisites (locale, cookie, page id, auth user) have not been
 * released yet in the current process. A released prerequisite is never added back.
 */
object SessionPrerequisiteTracker {
    enum class Prerequisite { LOCALE, COOKIE, PAGE_ID, AUTH_USER }

    /**
     * Every prerequisite starts out pending, so awaitIdle blocks until each one has been released.
     */
    private val pendingPrerequisites = MutableStateFlow(Prerequisite.entries.toSet())

    fun release(prerequisite: Prerequisite) {
        // Releasing one that is already gone leaves the set unchanged, so repeated calls have no
        // effect.
        pendingPrerequisites.update { it - prerequisite }
    }

    /**
     * Suspends until every prerequisite has been released at least once in this process,
     * or returns silently after [timeoutMillis].
     */
    suspend fun awaitIdle(timeoutMillis: Long = 3_000L) {
        withTimeoutOrNull(timeoutMillis) {
            // A StateFlow replays its current value, so this returns at once if the set is already
            // empty.
            pendingPrerequisites.first { it.isEmpty() }
        }
    }
}
