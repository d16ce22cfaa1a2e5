package com.instabug.ndkcrash.di

import com.instabug.ndkcrash.cache.NDKCrashCache

/**
 * The store of ndk_crashes_table.
 * NdkCrashLocator caches it through lazy.
 */
internal object CacheManagerFactory : () -> Any {

    override fun invoke(): Any = NDKCrashCache()

}
