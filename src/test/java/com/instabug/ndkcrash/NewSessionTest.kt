/*
 * Checks wake() after a new session. It migrates the previous session's stacktrace into a row,
 * deletes state files that no row refers to, removes the old ndk folder and uploads. The CRASH
 * executor is held blocked, so migration can be checked before the upload runs.
 */
package com.instabug.ndkcrash

import com.instabug.library.util.threading.PoolProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class NewSessionTest {

    @Test
    fun wakeMigratesCleansAndUploads() {
        val (plugin, crashSession) = Host.enabled()
        File(crashSession, "ndk/stacktrace.txt").writeText(Host.STACK)
        // kept is referenced by a row and stale is not, so wake() deletes only stale.
        val kept = File(Host.stateDir, "ndk_crash_state_kept.json").apply { writeText("{}") }
        val stale = File(Host.stateDir, "ndk_crash_state_stale.json").apply { writeText("{}") }
        Host.insertCrash("kept", stateFile = kept.path, syncState = 1)
        val uploads = CountDownLatch(1)
        // This task occupies the single CRASH thread until countDown, so the migrated row is still
        // there when it is checked.
        PoolProvider.getNetworkingSingleThreadExecutor("CRASH").execute { uploads.await() }

        Host.crashes.startNewSession()
        plugin.wake()
        Host.awaitQueues { PoolProvider.postOrderedIOTask("ndk-op-queue", it) }

        assertFalse(stale.exists())
        assertTrue(kept.exists())
        val migrated = Host.db.rawQuery("SELECT crash_stack_trace, state_file, sync_state FROM ndk_crashes_table WHERE session_id = ?",
            arrayOf(crashSession.name)).use { it.moveToFirst(); listOf(it.getString(0), it.getString(1), it.getInt(2)) }
        // The migrated row carries the stacktrace text as written, a state path of
        // ndk_crash_state_<session>.json in the state folder, and sync_state 0.
        assertEquals(listOf(Host.STACK, File(Host.stateDir, "ndk_crash_state_${crashSession.name}.json").path, 0), migrated)
        assertFalse(File(crashSession, "ndk").exists())

        uploads.countDown()
        Host.awaitQueues()
        // The title joins signalName and signalDesc: SIGSEGV and Segmentation violation give
        // "SIGSEGV (Segmentation violation)".
        assertEquals("SIGSEGV (Segmentation violation)", Host.backend.crashReports.single().getString("title"))
        // Exactly one report was sent, and one of the two rows is still in the table.
        assertEquals(1, Host.rows())
    }
}
