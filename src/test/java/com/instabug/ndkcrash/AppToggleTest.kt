/*
 * Checks the app's own toggle, posted on the NDK feature-state bus. An ENABLED toggle takes effect
 * only after the backend has made the feature available and while crash reporting is on. Once it
 * takes effect, captor 1 starts, and a DISABLED toggle stops it again.
 */
package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.eventbus.NDKCrashReportingFeatureStateChange
import com.instabug.crash.utils.CrashReportingUtility
import com.instabug.library.Feature
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppToggleTest {

    /**
     * Posts a state the way the app's toggle does.
     */
    private fun app(state: Feature.State) = NDKCrashReportingFeatureStateChange.getInstance().post(state)

    @Test
    fun appTurnsReportingOffAndOn() {
        val (plugin, _) = Host.start()
        app(Feature.State.DISABLED)
        app(Feature.State.ENABLED)
        Host.features("{\"crashes\":{\"ndk\":true}}")
        // The ENABLED toggle was refused before availability, so the earlier DISABLED stands.
        // Unlike FeatureFlagsTest, the flag alone does not turn the feature on here.
        assertFalse("refused before the backend made it available", plugin.isFeatureEnabled)

        CrashReportingUtility.isCrashReportingEnabled = false
        app(Feature.State.ENABLED)
        CrashReportingUtility.isCrashReportingEnabled = true
        // Turning crash reporting back on does not replay the ENABLED toggle that was refused
        // while it was off.
        assertFalse("refused while crash reporting is off", plugin.isFeatureEnabled)

        app(Feature.State.ENABLED)
        assertTrue(plugin.isFeatureEnabled)
        assertTrue(CommonsLocator.getCaptorsRegistry().isStarted(1))

        app(Feature.State.DISABLED)
        assertFalse(plugin.isFeatureEnabled)
        assertFalse(CommonsLocator.getCaptorsRegistry().isStarted(1))
    }
}
