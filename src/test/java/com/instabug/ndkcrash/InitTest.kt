/*
 * Checks what init alone sets up: the NDK incident type named "ndk", and watcher 1 on the crashes
 * cache, the repro screenshots directory and the hub data watcher.
 */
package com.instabug.ndkcrash

import com.instabug.commons.diagnostics.di.DiagnosticsLocator
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.WatchableSpansCacheDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitTest {

    @Test
    fun initRegistersIncidentTypeAndWatchers() {
        // With init=false, Host creates the plug-in without init or start, so only this init call
        // runs.
        Host.start(init = false).first.init(org.robolectric.RuntimeEnvironment.getApplication())

        assertEquals("ndk", DiagnosticsLocator.getNdkIncidentTypeGetter()!!.invoke().diagnosticsName)
        assertTrue(1 in Host.crashes.watchers)
        assertTrue(1 in CoreServiceLocator.getReproScreenshotsCacheDir().watchers)
        assertTrue(1 in (CoreServiceLocator.getHubDataWatcher() as WatchableSpansCacheDirectory).watchers)
    }
}
