// Stands in for the host SDK's logger: Android's log, and the recent lines for the state's logs.
package com.instabug.library.util;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class InstabugSDKLogger {

    private static final int KEPT_LINES = 50;
    private static final Deque<String> recent = new ArrayDeque<>();

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message + ": " + throwable);
    }

    public static synchronized List<String> getRecentLogs() {
        return new ArrayList<>(recent);
    }

    private static synchronized void log(int priority, String tag, String message) {
        if (recent.size() == KEPT_LINES) recent.removeFirst();
        recent.addLast("VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + message);
        Log.println(priority, tag, message);
    }
}
