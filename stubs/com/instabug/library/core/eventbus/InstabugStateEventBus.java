// Stands in for the host SDK's bus of SDK state changes.
package com.instabug.library.core.eventbus;

import com.instabug.library.InstabugState;

public final class InstabugStateEventBus extends EventBus<InstabugState> {

    private static final InstabugStateEventBus INSTANCE = new InstabugStateEventBus();

    public static InstabugStateEventBus getInstance() {
        return INSTANCE;
    }
}
