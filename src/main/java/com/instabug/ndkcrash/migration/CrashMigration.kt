package com.instabug.ndkcrash.migration

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.logscollection.DataWatcher
import com.instabug.ndkcrash.models.NDKCrashModelsUtils

import java.io.File

internal class CrashMigration(
    private val crashesDirectory: SessionCacheDirectory,
    private val reproScreenshotsDirectory: WatchableSpansCacheDirectory,
    private val hubDirectoryWatcher: DataWatcher,
    private val crashFactory: NDKCrashModelsUtils
) {
    /**
     * A session qualifies only when its stacktrace file exists; the file contents are not checked.
     */
    fun isValidForMigration(sessionDir: File): Boolean {
        findStacktraceFile(sessionDir) ?: return false

        return true
    }

    companion object {
        /**
         * Example: session dir /s gives /s/ndk/stacktrace.txt; returns null when that file is
         * missing.
         */
        fun findStacktraceFile(sessionDirectory: File): File? {
            val ndkDirectory = File(sessionDirectory.absolutePath + File.separator + "ndk")

            val stacktraceFile =
                File(ndkDirectory.absolutePath + File.separator + "stacktrace.txt")

            return stacktraceFile.takeIf { it.exists() }
        }

    }
}
