package com.instabug.ndkcrash.diagnostics

import com.instabug.library.Feature
import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsImpl
import com.instabug.ndkcrash.di.NdkCrashLocator

/**
 * NDK diagnostics are reported only while the NDK crash feature is enabled.
 */
object NdkReportingPredicate : () -> Boolean {

    override fun invoke(): Boolean =
        (NdkCrashLocator.configurations as NDKCrashConfigurationsImpl).getFeatureState() == Feature.State.ENABLED

}
