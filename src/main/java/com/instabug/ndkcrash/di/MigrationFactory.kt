/*
 * Factory function that builds a CrashMigration from the shared crashes cache directory, the repro
 * screenshots cache directory, the hub data watcher and new NDKCrashModelsUtils.
 */
package com.instabug.ndkcrash.di

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.ndkcrash.migration.CrashMigration
import com.instabug.ndkcrash.models.NDKCrashModelsUtils

internal object MigrationFactory : () -> Any {

    override fun invoke(): Any = CrashMigration(
        CommonsLocator.getCrashesCacheDir(),
        CoreServiceLocator.getReproScreenshotsCacheDir(),
        CoreServiceLocator.getHubDataWatcher(),
        NDKCrashModelsUtils()
    )

}
