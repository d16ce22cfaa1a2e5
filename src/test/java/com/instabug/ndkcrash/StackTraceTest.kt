/*
 * Checks that an empty table sends nothing. It also checks that a stacktrace with only signal
 * fields and a version still gives a report, with handled false, ndkVersion taken from version,
 * and neither threads nor title.
 */
package com.instabug.ndkcrash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StackTraceTest {

    @Test
    fun reportWithoutBacktraceAndEmptyTable() {
        Host.enabled()
        Host.upload()
        // An empty table makes no request at all.
        assertEquals("an empty table sends nothing", 0, Host.backend.requestCount)

        // This stacktrace has no backtrace and no sessionDuration.
        Host.insertCrash("partial", stackTrace = "{\"signalName\":\"SIGABRT\",\"signalDesc\":\"Abort\",\"version\":3}")
        Host.upload()
        val report = Host.backend.crashReports.single()
        assertEquals(false, report.get("handled"))
        assertEquals(3, report.get("ndkVersion"))
        assertEquals("OS Level 35", report.get("os"))
        assertFalse(report.has("threads") || report.has("title"))
    }
}
