/*
 * Checks the three sources of a report's state. A JSON state file is parsed, a file holding a
 * serialized State is deserialized, and a row with no state file takes app_version from the
 * last_app_version preference.
 */
package com.instabug.ndkcrash

import com.instabug.library.model.State
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class StateResolutionTest {

    @Test
    fun reportStateComesFromJsonSerializedOrFallback() {
        Host.enabled()
        val json = File(Host.stateDir, "ndk_crash_state_json.json").apply { writeText("{\"items\":{\"device\":\"from json\"}}") }
        // The file holds a State written with ObjectOutputStream, which
        // NDKStateFileReader.readState reads back.
        val serialized = File(Host.stateDir, "ndk_crash_state_ser")
        ObjectOutputStream(serialized.outputStream()).use { out ->
            out.writeObject(State().apply { fromJson("{\"items\":{\"device\":\"serialized\"}}") })
        }
        Host.prefs.edit().putString("last_app_version", "0.9 (9)").commit()
        Host.insertCrash("json", stateFile = json.path)
        Host.insertCrash("ser", stateFile = serialized.path)
        Host.insertCrash("none")

        Host.upload()

        // Reports are keyed by id, which is the row's uuid, uuid-<session>.
        val reports = Host.backend.crashReports.associateBy { it.getString("id") }
        assertEquals("from json", reports["uuid-json"]!!.getString("device"))
        assertEquals("serialized", reports["uuid-ser"]!!.getString("device"))
        // The row without a state file falls back to the stored last_app_version.
        assertEquals("0.9 (9)", reports["uuid-none"]!!.getString("app_version"))
    }
}
