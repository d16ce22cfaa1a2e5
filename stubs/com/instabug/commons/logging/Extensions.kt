// Stands in for the host SDK's logging shorthands.
package com.instabug.commons.logging

import com.instabug.library.util.InstabugSDKLogger

private const val TAG = "IBG-CR"

fun logVerbose(message: String) = InstabugSDKLogger.v(TAG, message)

fun logWarning(message: String) = InstabugSDKLogger.w(TAG, message)
