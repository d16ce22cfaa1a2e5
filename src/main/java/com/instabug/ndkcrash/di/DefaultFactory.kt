package com.instabug.ndkcrash.di

/**
 * The lock held while stale state files are cleaned.
 * NdkCrashLocator caches it through lazy.
 */
internal object DefaultFactory : () -> Any {

    override fun invoke(): Any = Any()

}
