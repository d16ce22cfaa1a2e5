package com.instabug.ndkcrash.di

import com.instabug.ndkcrash.utils.NDKStateFileReader

/**
 * The reader of the NDK crash state files.
 * NdkCrashLocator caches it through lazy.
 */
internal object StateFileReaderFactory : () -> Any {

    override fun invoke(): Any = NDKStateFileReader()

}
