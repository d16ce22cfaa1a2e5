package com.instabug.ndkcrash.di

/**
 * The lock held while stale state files are cleaned.
 * NdkCrashLocator caches it through lazy.
 */
internal object StateLockFactory : () -> Any {

    override fun invoke(): Any = Any()

}
