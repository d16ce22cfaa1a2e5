/*
 * Follows one crash through a full upload: the report, then state_logs, then attachments, all
 * under the token of the first response. It then checks the report's fields. Once the upload
 * succeeds, the row, the state file and the attachment file are removed.
 */
package com.instabug.ndkcrash

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @Test
    fun crashLogsAndAttachmentReachTheBackend() {
        Host.enabled()
        val state = File(Host.stateDir, "ndk_crash_state_s1.json").apply {
            // uuid and app_version go into the report, items are merged into it, and logs are sent
            // separately as state_logs.
            writeText("{\"uuid\":\"u-1\",\"app_version\":\"3.1 (31)\",\"items\":{\"device\":\"Pixel\"},\"logs\":{\"console_log\":\"boom\"}}")
        }
        Host.insertCrash("s1", stateFile = state.path)
        val attachment = Host.attach("s1")

        Host.upload()

        val backend = Host.backend
        val report = backend.crashReports.single()
        assertEquals("SIGSEGV (Segmentation violation)", report.getString("title"))
        // The null entry in the backtrace is dropped: ["#00 a", null, "#02 b"] becomes ["#00 a",
        // "#02 b"].
        assertEquals(JSONArray("[\"#00 a\",\"#02 b\"]").toString(),
            report.getJSONArray("threads").getJSONObject(0).getJSONArray("stacktrace").toString())
        // The values come from sessionDuration 42, version 2 and pageSize 4096, plus one
        // attachment, with handled false.
        assertEquals(listOf(42, 2, 4096, 1, false), listOf("duration", "ndkVersion", "pageSize", "attachments_count", "handled").map(report::get))
        // UUID comes from the state's uuid u-1, and id comes from the row's uuid uuid-s1.
        assertEquals(listOf("3.1 (31)", "Pixel", "u-1", "uuid-s1"), listOf("app_version", "device", "UUID", "id").map(report::get))
        // The token is known only from the backend's records, so it is read back here to build the
        // expected paths.
        val token = backend.stateLogs.keys.single()
        assertEquals(listOf("/crashes/ndk", "/crashes/$token/state_logs", "/crashes/$token/attachments"), backend.requestPaths)
        assertEquals("boom", backend.stateLogs[token]!!.getString("console_log"))
        assertEquals("notes of s1", String(backend.attachments[token]!!.single().bytes()))

        assertEquals(0, Host.rows())
        assertFalse(state.exists())
        // After success, the row, the state file and the attachment file are all gone.
        assertFalse(attachment.exists())
    }
}
