/*
 * Tests that SessionPrerequisiteTracker.awaitIdle waits for all four prerequisites. On runTest's
 * virtual clock, the first call, made with one prerequisite still pending, returns after its full
 * 3,000 ms timeout without throwing. The second call starts at that time and stays suspended until
 * AUTH_USER is released. It then completes with the clock still at 3,000, so it returned at once
 * rather than at its timeout.
 */
package com.belnotor.data.repository

import com.belnotor.data.repository.SessionPrerequisiteTracker.Prerequisite
import kotlinx.coroutines.async
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SessionPrerequisiteTrackerTest {
    @Test
    fun `awaitIdle times out silently while one is pending, and returns once all four are released`() = runTest {
        SessionPrerequisiteTracker.release(Prerequisite.LOCALE)
        SessionPrerequisiteTracker.release(Prerequisite.COOKIE)
        SessionPrerequisiteTracker.release(Prerequisite.PAGE_ID)
        SessionPrerequisiteTracker.awaitIdle(3_000L)
        assertEquals(3_000L, currentTime)

        val waiter = async { SessionPrerequisiteTracker.awaitIdle(3_000L) }
        runCurrent()
        assertFalse(waiter.isCompleted)
        SessionPrerequisiteTracker.release(Prerequisite.AUTH_USER)
        runCurrent()
        assertTrue(waiter.isCompleted)
        assertEquals(3_000L, currentTime)
    }
}
