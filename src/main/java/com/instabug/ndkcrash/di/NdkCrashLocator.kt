/*
 * Holds the NDK crash module's shared objects as Kotlin lazy values. Each value is built by its
 * factory function on first access and then reused. The typed getters cast those values with as,
 * so a factory that returns another type throws ClassCastException on the first read. The SDK
 * level, the preferences and the database manager are not held here; they are read again on every
 * access.
 */
package com.instabug.ndkcrash.di

import android.content.SharedPreferences
import android.os.Build

import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.ndkcrash.NDKCrashManager
import com.instabug.ndkcrash.cache.NDKCrashCache
import com.instabug.ndkcrash.configurations.NDKCrashConfigurations
import com.instabug.ndkcrash.sync.NdkCrashSyncer
import com.instabug.ndkcrash.utils.NDKStateFileReader

internal object NdkCrashLocator {

    /**
     * lazy() with no mode uses synchronized initialization, so each value is created once even
     * when several threads read it first at the same time.
     */
    internal val sessionCacheLazy: Lazy<Any> = lazy(SessionCacheFactory)
    internal val crashManagerLazy: Lazy<Any> = lazy(CrashManagerFactory)
    internal val migrationLazy: Lazy<Any> = lazy(MigrationFactory)
    internal val configurationsLazy: Lazy<Any> = lazy(CrashConfigurationsFactory)
    internal val cacheManagerLazy: Lazy<Any> = lazy(CacheManagerFactory)
    internal val crashSyncerLazy: Lazy<Any> = lazy(CrashSyncerFactory)

    /**
     * Separate from configurationsLazy: this one yields an NDKCrashConfigurationsUtils, while
     * configurations casts its own value to NDKCrashConfigurations.
     */
    internal val configurationsFactoryLazy: Lazy<Any> = lazy(ConfigurationsFactory)
    internal val stateFileReaderLazy: Lazy<Any> = lazy(StateFileReaderFactory)
    internal val stateLockLazy: Lazy<Any> = lazy(StateLockFactory)

    @JvmStatic
    val crashManager: NDKCrashManager
        get() = crashManagerLazy.value as NDKCrashManager
    @JvmStatic
    val configurations: NDKCrashConfigurations
        get() = configurationsLazy.value as NDKCrashConfigurations
    val cacheManager: NDKCrashCache
        get() = cacheManagerLazy.value as NDKCrashCache
    val crashSyncer: NdkCrashSyncer
        get() = crashSyncerLazy.value as NdkCrashSyncer

    /**
     * The state files of NDK crashes; the same reader serves the syncer and the manager.
     */
    @Suppress("UNCHECKED_CAST")
    fun getNdkCrashFilesLazy(): Lazy<NDKStateFileReader> = stateFileReaderLazy as Lazy<NDKStateFileReader>
    val stateFiles: NDKStateFileReader
        get() = getNdkCrashFilesLazy().value

    /**
     * Held while stale state files are matched against the stored crashes.
     */
    val stateLock: Any
        get() = stateLockLazy.value

    @JvmStatic
    val sdkVersion
        get() = Build.VERSION.SDK_INT

    /**
     * Null while Instabug has no application context; otherwise it is the preferences file named
     * instabug_ndk_crashes.
     */
    @JvmStatic
    val ndkCrashPreferences: SharedPreferences?
        get() = Instabug.getApplicationContext()?.let {
            CoreServiceLocator.getInstabugSharedPreferences(
                it, "instabug_ndk_crashes"
            )
        }

    @JvmStatic
    val databaseManager: DatabaseManager
        get() = DatabaseManager.getInstance()
}
