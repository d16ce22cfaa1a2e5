package com.instabug.ndkcrash

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {

    @Test
    fun backendFlagTurnsCaptureOn() {
        val (plugin, session) = Host.start()
        assertFalse(plugin.isFeatureEnabled)

        Host.features("{\"crashes\":{\"ndk\":true}}")

        assertTrue(plugin.isFeatureEnabled)
        assertTrue(File(session, "ndk").isDirectory)
    }
}
