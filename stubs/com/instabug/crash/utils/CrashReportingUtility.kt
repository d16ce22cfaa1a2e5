// Stands in for the host SDK's crash reporting switch, which the app sets.
package com.instabug.crash.utils

object CrashReportingUtility {

    @JvmStatic
    @Volatile
    var isCrashReportingEnabled: Boolean = true
}
