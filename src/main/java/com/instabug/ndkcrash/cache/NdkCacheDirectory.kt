/*
 * Gives the ndk subfolder of the current session directory as a file cache directory, or null when
 * there is no current session.
 */
package com.instabug.ndkcrash.cache

import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory

import java.io.File

internal class NdkCacheDirectory(
    private val parentDir: SessionCacheDirectory
) : FileCacheDirectory {
    override fun getFileDirectory(): File? {
        // if there is no session, don't provide any directory
        val currentDirectory = parentDir.currentSessionDirectory ?: return null

        // Only builds the path and does not create the folder; for example, session directory
        // /data/s1 gives /data/s1/ndk.
        return File(currentDirectory.absolutePath + File.separator + "ndk")
    }
}
