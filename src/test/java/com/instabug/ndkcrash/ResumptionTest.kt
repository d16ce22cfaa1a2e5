/*
 * Checks that an upload resumes at the stored sync_state with the stored token. State 1 sends only
 * state_logs, and state 2 sends only attachments, each followed by deleting the row. A failed
 * request keeps the row.
 */
package com.instabug.ndkcrash

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResumptionTest {

    @Test
    fun crashesResumeWhereTheyStopped() {
        Host.enabled()
        val backend = Host.backend
        Host.insertCrash("logs", syncState = 1, token = "t1")
        Host.upload()
        // sync_state 1 with token t1 skips the report and goes straight to state_logs.
        assertEquals(listOf("/crashes/t1/state_logs"), backend.requestPaths)
        assertEquals(0, Host.rows())

        backend.clear()
        Host.insertCrash("files", syncState = 2, token = "t2")
        Host.attach("files")
        Host.upload()
        // sync_state 2 skips to attachments, which is why Host.attach is needed.
        assertEquals(listOf("/crashes/t2/attachments"), backend.requestPaths)
        assertEquals(0, Host.rows())

        // With the backend stopped, the request for the fresh crash fails.
        backend.stop()
        Host.insertCrash("failed")
        Host.upload()
        assertEquals("a failed request keeps the crash", 1, Host.rows())
    }
}
