package com.instabug.ndkcrash.di

import android.content.SharedPreferences
import android.os.Build

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.ndkcrash.NDKCrashManager
import com.instabug.ndkcrash.cache.NDKCrashCache
import com.instabug.ndkcrash.configurations.NDKCrashConfigurations

internal object NdkCrashLocator {

    /**
     * Each lazy runs its factory once, on first access, in the default synchronized mode, so every
     * getter shares one instance.
     */
    internal val sessionCacheLazy: Lazy<Any> = lazy(SessionCacheFactory)
    internal val crashManagerLazy: Lazy<Any> = lazy(CrashManagerFactory)
    internal val migrationFactoryLazy: Lazy<Any> = lazy(MigrationFactory)
    internal val configurationsLazy: Lazy<Any> = lazy(CrashConfigurationsFactory)
    internal val cacheManagerLazy: Lazy<Any> = lazy(CacheManagerFactory)
    internal val attachmentSyncLazy: Lazy<Any> = lazy(AttachmentSyncFactory)

    internal val configurationsFactoryLazy: Lazy<Any> = lazy(ConfigurationsFactory)
    internal val auxiliaryLazy: Lazy<Any> = lazy(AuxiliaryFactory)
    internal val defaultLazy: Lazy<Any> = lazy(DefaultFactory)

    /**
     * Unchecked cast: a factory returning another type throws ClassCastException here on first
     * access.
     */
    val crashManager: NDKCrashManager
        get() = crashManagerLazy.value as NDKCrashManager
    val configurations: NDKCrashConfigurations
        get() = configurationsLazy.value as NDKCrashConfigurations
    val cacheManager: NDKCrashCache
        get() = cacheManagerLazy.value as NDKCrashCache

    val sdkVersion
        get() = Build.VERSION.SDK_INT

    /**
     * Null until Instabug has an application context, so callers must handle a missing store.
     */
    val ndkCrashPreferences: SharedPreferences?
        get() = Instabug.getApplicationContext()?.let {
            CoreServiceLocator.getInstabugSharedPreferences(
                it, "instabug_ndk_crashes"
            )
        }

    val databaseManager: DatabaseManager
        get() = DatabaseManager.getInstance()
}
