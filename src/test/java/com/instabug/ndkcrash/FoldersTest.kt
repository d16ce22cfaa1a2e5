/*
 * Checks the ndk folder's path and the lookup of its stacktrace. NdkCacheDirectory gives no path
 * until a session exists, and then gives <session>/ndk. findStacktraceFile returns null until
 * stacktrace.txt exists in that folder.
 */
package com.instabug.ndkcrash

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.library.Instabug
import com.instabug.ndkcrash.cache.NdkCacheDirectory
import com.instabug.ndkcrash.migration.CrashMigration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FoldersTest {

    @Test
    fun noFolderWithoutSessionAndStacktraceMustExist() {
        Instabug.setApplicationContext(RuntimeEnvironment.getApplication())
        val sessions = SessionCacheDirectory()
        // No session has started, so there is no folder to give.
        assertNull(NdkCacheDirectory(sessions).fileDirectory)
        val session = sessions.startNewSession()
        assertEquals(File(session, "ndk"), NdkCacheDirectory(sessions).fileDirectory)

        assertNull(CrashMigration.findStacktraceFile(session))
        // The test creates the ndk folder itself before writing the file.
        val stacktrace = File(session, "ndk/stacktrace.txt").apply { parentFile!!.mkdirs(); writeText("{}") }
        assertEquals(stacktrace, CrashMigration.findStacktraceFile(session))
    }
}
