/*
 * Checks rate limiting. A limited response drops the crash and stores a window end equal to the
 * request's start time plus the limit. Crashes inside the window are dropped without a request,
 * and once the window has passed, uploads go through again.
 */
package com.instabug.ndkcrash

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RateLimitTest {

    @Test
    fun rateLimitStoresWindowAndDropsCrashes() {
        Host.enabled()
        val backend = Host.backend
        backend.setRateLimit(0, 60)
        Host.insertCrash("limited")
        Host.upload()
        assertEquals(1, backend.requestCount)
        assertEquals(0, Host.rows())
        val startedAt = Host.prefs.getLong("last_ndk_crash_request_started_at", 0)
        // The 60 passed to setRateLimit shows up here as 60_000 ms added to the stored request
        // start.
        assertEquals(startedAt + 60_000, Host.prefs.getLong("ndk_crashes_rate_limited_until", 0))

        Host.insertCrash("inside")
        Host.upload()
        // Inside the window the crash is dropped without any new request.
        assertEquals("no request inside the window", 1, backend.requestCount)
        assertEquals(0, Host.rows())

        backend.setRateLimit(-1, 0)
        // Moving the window end 1 ms into the past lets the next upload through.
        Host.prefs.edit().putLong("ndk_crashes_rate_limited_until", System.currentTimeMillis() - 1).commit()
        Host.insertCrash("outside")
        Host.upload()
        assertEquals(1, backend.crashReports.size)
        assertEquals(0, Host.rows())
    }
}
