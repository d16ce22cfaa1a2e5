// Stands in for the host SDK's plug-in base: the host creates each plug-in, calls init, then start,
// wake on each new session, sleep when the app goes to the background, and stop.
package com.instabug.library.core.plugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Plugin {

    @Nullable
    protected Context context;

    public void init(@NonNull Context context) {
        this.context = context;
    }

    public abstract long getLastActivityTime();

    public abstract boolean isFeatureEnabled();

    public abstract void wake();

    public abstract void sleep();

    public abstract void stop();

    public abstract void start(@NonNull Context context);
}
