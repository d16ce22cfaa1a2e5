/*
 * Checks that the plug-in follows the SDK state. An ENABLED event logs onSDKStarted and keeps the
 * feature on. A DISABLED event turns the feature and captor 1 off and ends the flag subscription.
 * A later ENABLED event starts it all again.
 */
package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.util.InstabugSDKLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkStateTest {

    /**
     * Updates the provider and posts the event, since the feature state reads the provider and the
     * plug-in reacts to the event.
     */
    private fun sdk(state: InstabugState) {
        InstabugStateProvider.getInstance().state = state
        InstabugStateEventBus.getInstance().post(state)
    }

    @Test
    fun pluginFollowsSdkState() {
        val (plugin, _) = Host.enabled()
        sdk(InstabugState.ENABLED)
        // One ENABLED event gives exactly one onSDKStarted log.
        assertEquals(1, InstabugSDKLogger.getRecentLogs().count { it.endsWith("onSDKStarted") })
        assertTrue(plugin.isFeatureEnabled)

        sdk(InstabugState.DISABLED)
        assertFalse(plugin.isFeatureEnabled)
        assertFalse(CommonsLocator.getCaptorsRegistry().isStarted(1))
        InstabugStateProvider.getInstance().state = InstabugState.ENABLED
        Host.features("{\"crashes\":{\"ndk\":false}}")
        // Restoring the provider state alone gives true, because the stored availability is
        // unchanged. The ndk:false flag no longer reaches the plug-in.
        assertTrue("flags no longer reach the disposed subscription", plugin.isFeatureEnabled)

        sdk(InstabugState.ENABLED)
        // The second ENABLED event logs onSDKStarted again, making the count 2.
        assertEquals(2, InstabugSDKLogger.getRecentLogs().count { it.endsWith("onSDKStarted") })
        assertTrue(CommonsLocator.getCaptorsRegistry().isStarted(1))
    }
}
