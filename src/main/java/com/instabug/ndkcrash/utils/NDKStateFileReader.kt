package com.instabug.ndkcrash.utils

import com.instabug.library.Instabug
import com.instabug.library.model.State
import java.io.File
import java.io.ObjectInputStream

/**
 * The state files of NDK crashes, named ndk_crash_state_<session id>, kept in one folder of the app.
 */
internal class NDKStateFileReader {

    val stateDirectory: File?
        get() = Instabug.getApplicationContext()?.let { File(it.filesDir, "ndk_crash_states") }

    fun readStateJson(path: String): String = File(path).readText()

    /**
     * A state serialized into the file; null when there is no file.
     */
    fun readState(path: String?): State? {
        val file = path?.let(::File)?.takeIf { it.exists() } ?: return null
        return ObjectInputStream(file.inputStream()).use { it.readObject() as State }
    }

    fun listStaleStateFiles(): List<File> =
        stateDirectory?.listFiles { file -> file.name.startsWith("ndk_crash_state_") }?.toList().orEmpty()

    fun deleteRecursively(path: String?) {
        path?.let { File(it).deleteRecursively() }
    }
}
