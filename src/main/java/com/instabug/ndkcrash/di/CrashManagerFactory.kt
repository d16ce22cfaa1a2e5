package com.instabug.ndkcrash.di

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.ndkcrash.NDKCrashManagerImpl
import com.instabug.ndkcrash.cache.NdkCacheDirectory

/**
 * The crash manager over the watched caches, the session's ndk folder and the configurations.
 * NdkCrashLocator caches it through lazy.
 */
internal object CrashManagerFactory : () -> Any {

    override fun invoke(): Any = NDKCrashManagerImpl(
        CommonsLocator.getCrashesCacheDir(),
        CoreServiceLocator.getReproScreenshotsCacheDir(),
        NdkCrashLocator.sessionCacheLazy.value as NdkCacheDirectory,
        CoreServiceLocator.getHubDataWatcher(),
        NdkCrashLocator.configurations
    )

}
