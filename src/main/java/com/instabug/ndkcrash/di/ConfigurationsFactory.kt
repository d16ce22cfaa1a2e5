/*
 * Factory function that builds a new NDKCrashConfigurationsUtils on each invoke.
 */
package com.instabug.ndkcrash.di

import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsUtils

internal object ConfigurationsFactory : () -> Any {

    override fun invoke(): Any = NDKCrashConfigurationsUtils()

}
