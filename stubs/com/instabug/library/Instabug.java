// Stands in for the host SDK's entry point: its application context and whether it is enabled.
package com.instabug.library;

import android.content.Context;

import androidx.annotation.Nullable;

public final class Instabug {

    @Nullable
    private static volatile Context applicationContext;

    public static boolean isEnabled() {
        return InstabugStateProvider.getInstance().getState() == InstabugState.ENABLED;
    }

    @Nullable
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The host sets the context when the app builds it. */
    public static void setApplicationContext(@Nullable Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }
}
