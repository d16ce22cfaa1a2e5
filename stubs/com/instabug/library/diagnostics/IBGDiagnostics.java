// Stands in for the host SDK's non-fatal reporting: logs the error.
package com.instabug.library.diagnostics;

import com.instabug.library.util.InstabugSDKLogger;

public final class IBGDiagnostics {

    public static void reportNonFatal(Throwable throwable, String message) {
        InstabugSDKLogger.e("IBG-Core", message, throwable);
    }

    public static void reportNonFatalAndLog(Throwable throwable, String message, String tag) {
        InstabugSDKLogger.e(tag, message, throwable);
    }
}
