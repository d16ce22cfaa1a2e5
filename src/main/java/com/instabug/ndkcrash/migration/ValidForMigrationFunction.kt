/*
 * Adapts CrashMigration.isValidForMigration into a (File) -> Boolean that can be passed as a
 * filter predicate.
 */
package com.instabug.ndkcrash.migration

import java.io.File

internal class ValidForMigrationFunction(private val crashMigration: CrashMigration) :
    (File) -> Boolean {
    override fun invoke(sessionDir: File): Boolean {
        return crashMigration.isValidForMigration(sessionDir)
    }
}
