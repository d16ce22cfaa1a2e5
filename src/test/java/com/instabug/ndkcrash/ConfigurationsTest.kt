/*
 * Checks that featureState is ENABLED only when every condition holds: availability from the
 * backend, no false override, an ENABLED SDK state and crash reporting on. Each condition is
 * broken on its own and restored before the next.
 */
package com.instabug.ndkcrash

import com.instabug.crash.utils.CrashReportingUtility
import com.instabug.library.Feature
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsImpl
import com.instabug.ndkcrash.di.NdkCrashLocator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationsTest {

    @Test
    fun featureStateNeedsEveryCondition() {
        // With init=false the plug-in is neither initialised nor started, so the configurations
        // are read straight from NdkCrashLocator.
        Host.start(init = false)
        val configurations = NdkCrashLocator.configurations as NDKCrashConfigurationsImpl
        assertEquals(Feature.State.DISABLED, configurations.featureState)
        configurations.setFeatureAvailability(true)
        assertEquals(Feature.State.ENABLED, configurations.featureState)

        // A false override under NDK_CRASHES_FEATURE_STATE wins over availability. Clearing the
        // override keeps it from masking the later checks.
        NDKCrashConfigurationsImpl.featureStateOverrides["NDK_CRASHES_FEATURE_STATE"] = false
        assertEquals(Feature.State.DISABLED, configurations.featureState)
        NDKCrashConfigurationsImpl.featureStateOverrides.clear()

        InstabugStateProvider.getInstance().state = InstabugState.DISABLED
        assertEquals(Feature.State.DISABLED, configurations.featureState)
        InstabugStateProvider.getInstance().state = InstabugState.ENABLED

        CrashReportingUtility.isCrashReportingEnabled = false
        assertEquals(Feature.State.DISABLED, configurations.featureState)
    }
}
