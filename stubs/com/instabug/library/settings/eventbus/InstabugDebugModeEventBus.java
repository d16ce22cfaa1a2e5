// Stands in for the host SDK's bus of debug mode changes.
package com.instabug.library.settings.eventbus;

import com.instabug.library.core.eventbus.EventBus;

public final class InstabugDebugModeEventBus extends EventBus<Boolean> {

    private static final InstabugDebugModeEventBus INSTANCE = new InstabugDebugModeEventBus();

    public static InstabugDebugModeEventBus getInstance() {
        return INSTANCE;
    }
}
