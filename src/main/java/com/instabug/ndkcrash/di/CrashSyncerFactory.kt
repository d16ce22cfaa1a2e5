package com.instabug.ndkcrash.di

import com.instabug.ndkcrash.sync.NdkCrashSyncer

/**
 * The syncer that uploads crashes, their logs and attachments.
 * NdkCrashLocator caches it through lazy.
 */
internal object CrashSyncerFactory : () -> Any {

    override fun invoke(): Any = NdkCrashSyncer()

}
