// Stands in for the host SDK's state snapshot captor: writes the current state as JSON into the
// current session folder when started and when forced.
package com.instabug.commons.snapshot

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.Instabug
import com.instabug.library.model.State
import java.io.File

class StateSnapshotCaptor : Captor {

    override val id = 1

    override fun start() = force()

    override fun stop() = Unit

    override fun force() {
        val context = Instabug.getApplicationContext() ?: return
        val session = CommonsLocator.getCrashesCacheDir().currentSessionDirectory ?: return
        session.mkdirs()
        getSnapshotFile(session).writeText(State.getState(context).toJson())
    }

    companion object Factory {
        operator fun invoke() = StateSnapshotCaptor()

        /** Where a session's state snapshot is kept. */
        @JvmStatic
        fun getSnapshotFile(sessionDirectory: File) = File(sessionDirectory, "state_snapshot.json")
    }
}
