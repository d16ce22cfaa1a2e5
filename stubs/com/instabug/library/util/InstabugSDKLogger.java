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
        keep("D", tag, message);
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        keep("V", tag, message);
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        keep("W", tag, message);
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        keep("E", tag, message);
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        keep("E", tag, message + ": " + throwable);
        Log.e(tag, message, throwable);
    }

    public static synchronized List<String> getRecentLogs() {
        return new ArrayList<>(recent);
    }

    private static synchronized void keep(String level, String tag, String message) {
        if (recent.size() == KEPT_LINES) recent.removeFirst();
        recent.addLast(level + "/" + tag + ": " + message);
    }
}
