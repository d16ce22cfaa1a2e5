package com.instabug.ndkcrash.di

import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsImpl

/**
 * The configurations kept in the NDK crashes preferences.
 * NdkCrashLocator caches it through lazy.
 */
internal object CrashConfigurationsFactory : () -> Any {

    override fun invoke(): Any = NDKCrashConfigurationsImpl()

}
