/*
 * Moves native crashes left in earlier sessions' folders into the NDK crash cache.
 * isValidForMigration keeps only sessions that have ndk/stacktrace.txt, and migrate turns each of
 * them into an NDKCrash record. Both use findStacktraceFile for the path rule.
 */
package com.instabug.ndkcrash.migration

import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.models.IncidentMetadata
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.logscollection.DataWatcher
import com.instabug.ndkcrash.cache.NDKCrashCache
import com.instabug.ndkcrash.di.NdkCrashLocator
import com.instabug.ndkcrash.models.NDKCrash
import com.instabug.ndkcrash.models.NDKCrashModelsUtils

import java.io.File
import java.util.UUID

internal class CrashMigration(
    private val crashesDirectory: SessionCacheDirectory,
    private val reproScreenshotsDirectory: WatchableSpansCacheDirectory,
    private val hubDirectoryWatcher: DataWatcher,
    private val crashFactory: NDKCrashModelsUtils
) {
    fun isValidForMigration(sessionDir: File): Boolean {
        findStacktraceFile(sessionDir) ?: return false

        return true
    }

    /**
     * Takes the native crash of each earlier session into ndk_crashes_table, with that session's
     * state snapshot moved into the state folder, and removes the session's ndk folder so the
     * crash is taken once. Then watcher 1 consents to the cleansing of the watched stores.
     */
    fun migrate() {
        val stateDirectory = NdkCrashLocator.stateFiles.stateDirectory
        // findStacktraceFile runs twice for each session, once in the filter and again here. If
        // the file disappears between the two calls, the second call returns null and that session
        // is skipped.
        crashesDirectory.oldSessionsDirectories.filter(ValidForMigrationFunction(this)).forEach { sessionDir ->
            val stacktraceFile = findStacktraceFile(sessionDir) ?: return@forEach
            // The crash is keyed by the session folder name and gets a new random UUID as its
            // incident id.
            val crash = NDKCrash(sessionDir.name, IncidentMetadata.Factory.create(UUID.randomUUID().toString()))
            crash.crashStackTrace = stacktraceFile.readText()
            val snapshot = StateSnapshotCaptor.getSnapshotFile(sessionDir)
            if (stateDirectory != null && snapshot.exists()) {
                val stateFile = File(stateDirectory, "ndk_crash_state_${sessionDir.name}.json")
                stateDirectory.mkdirs()
                // If the rename fails, stateFile stays unset and the snapshot remains in the
                // session folder.
                if (snapshot.renameTo(stateFile)) crash.stateFile = stateFile.absolutePath
            }
            NDKCrashCache.insertNdkCrash(crash)
            // This runs only after insertNdkCrash returns, so an exception from the insert leaves
            // the ndk folder in place.
            stacktraceFile.parentFile?.deleteRecursively()
        }
        crashesDirectory.consentOnCleansing(1)
        reproScreenshotsDirectory.consentOnCleansing(1)
        hubDirectoryWatcher.consentOnCleansing(1)
    }

    companion object {
        /**
         * For example, session folder /c/s1 maps to /c/s1/ndk/stacktrace.txt; the result is null
         * when that file does not exist.
         */
        fun findStacktraceFile(sessionDirectory: File): File? {
            val ndkDirectory = File(sessionDirectory.absolutePath + File.separator + "ndk")

            val stacktraceFile =
                File(ndkDirectory.absolutePath + File.separator + "stacktrace.txt")

            return stacktraceFile.takeIf { it.exists() }
        }

    }
}
