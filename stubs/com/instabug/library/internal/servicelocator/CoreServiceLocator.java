// Stands in for the host SDK's core service locator.
package com.instabug.library.internal.servicelocator;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.library.WatchableSpansCacheDirectory;
import com.instabug.library.logscollection.DataWatcher;

public final class CoreServiceLocator {

    private static final WatchableSpansCacheDirectory reproScreenshotsCacheDir = new WatchableSpansCacheDirectory();
    private static final WatchableSpansCacheDirectory hubDataWatcher = new WatchableSpansCacheDirectory();

    public static WatchableSpansCacheDirectory getReproScreenshotsCacheDir() {
        return reproScreenshotsCacheDir;
    }

    public static DataWatcher getHubDataWatcher() {
        return hubDataWatcher;
    }

    public static SharedPreferences getInstabugSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
