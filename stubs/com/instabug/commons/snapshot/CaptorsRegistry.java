// Stands in for the host SDK's captors registry: runs at most one captor per id.
package com.instabug.commons.snapshot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CaptorsRegistry {

    private final Map<Integer, Captor> captors = new ConcurrentHashMap<>();

    /** Starts the captor, in place of a running one with its id. */
    public void start(int launcherId, Captor captor) {
        Captor running = captors.put(captor.getId(), captor);
        if (running != null) running.stop();
        captor.start();
    }

    public void stop(int launcherId, int captorId) {
        Captor running = captors.remove(captorId);
        if (running != null) running.stop();
    }

    /** Has a running captor capture now. */
    public void force(int launcherId, int captorId) {
        Captor running = captors.get(captorId);
        if (running != null) running.force();
    }

    public boolean isStarted(int captorId) {
        return captors.containsKey(captorId);
    }
}
