/*
 * Checks that sleep() rewrites the session's state snapshot, and that after stop() a DISABLED
 * event no longer stops captor 1.
 */
package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.InstabugState
import com.instabug.library.core.eventbus.InstabugStateEventBus
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SleepStopTest {

    @Test
    fun sleepSnapshotsAndStopUnsubscribes() {
        val (plugin, session) = Host.enabled()
        val snapshot = File(session, "state_snapshot.json")
        // Deleting the snapshot first makes its existence after sleep() the proof.
        snapshot.delete()
        plugin.sleep()
        assertTrue(snapshot.exists())

        plugin.stop()
        InstabugStateEventBus.getInstance().post(InstabugState.DISABLED)
        // Captor 1 is still running because the stopped plug-in never receives the event.
        assertTrue(CommonsLocator.getCaptorsRegistry().isStarted(1))
    }
}
