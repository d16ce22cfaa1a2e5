package com.instabug.ndkcrash.di

import com.instabug.commons.di.CommonsLocator
import com.instabug.ndkcrash.cache.NdkCacheDirectory

/**
 * The ndk folder under the current session of the crashes cache.
 * NdkCrashLocator caches it through lazy.
 */
internal object SessionCacheFactory : () -> Any {

    override fun invoke(): Any = NdkCacheDirectory(CommonsLocator.getCrashesCacheDir())

}
