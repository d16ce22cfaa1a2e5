/*
 * Follows the backend flags through the plug-in. crashes.ndk true enables the feature, creates the
 * session's ndk folder and starts captor 1. Flags without a crashes key change no stored
 * preference, and malformed JSON changes nothing. ndk false disables the feature and deletes
 * stored crashes.
 */
package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.utils.CrashReportingUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {

    @Test
    fun backendFlagsTurnCaptureOnAndOff() {
        val (plugin, session) = Host.start()
        assertFalse(plugin.isFeatureEnabled)

        Host.features("{\"crashes\":{\"ndk\":true}}")
        assertTrue(plugin.isFeatureEnabled)
        assertTrue(File(session, "ndk").isDirectory)
        assertTrue(CommonsLocator.getCaptorsRegistry().isStarted(1))

        val stored = Host.prefs.all
        Host.features("{\"other\":{}}")
        // A payload without the crashes key leaves every stored preference as it was.
        assertEquals(stored, Host.prefs.all)
        // Crash reporting is turned off first, so any recomputation would stop captor 1. Its still
        // running shows the malformed payload was not applied.
        CrashReportingUtility.isCrashReportingEnabled = false
        Host.features("{\"crashes\":")
        assertTrue("malformed flags leave the applied state", CommonsLocator.getCaptorsRegistry().isStarted(1))
        CrashReportingUtility.isCrashReportingEnabled = true

        Host.insertCrash("earlier")
        Host.features("{\"crashes\":{\"ndk\":false}}")
        assertFalse(plugin.isFeatureEnabled)
        assertFalse(CommonsLocator.getCaptorsRegistry().isStarted(1))
        // The crash inserted just before is gone once the flag turns the feature off.
        assertEquals(0, Host.rows())
    }
}
