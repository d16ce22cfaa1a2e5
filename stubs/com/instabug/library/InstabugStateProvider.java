// Stands in for the host SDK's holder of its current state, which the host sets.
package com.instabug.library;

public final class InstabugStateProvider {

    private static final InstabugStateProvider INSTANCE = new InstabugStateProvider();
    private volatile InstabugState state = InstabugState.BUILDING;

    public static InstabugStateProvider getInstance() {
        return INSTANCE;
    }

    public InstabugState getState() {
        return state;
    }

    public void setState(InstabugState state) {
        this.state = state;
    }
}
