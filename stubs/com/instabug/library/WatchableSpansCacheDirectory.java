// Stands in for the host SDK's watched caches: old data is cleansed once every watcher consents.
package com.instabug.library;

import com.instabug.library.logscollection.DataWatcher;

import java.util.HashSet;
import java.util.Set;

public class WatchableSpansCacheDirectory implements DataWatcher {

    private final Set<Integer> watchers = new HashSet<>();
    private final Set<Integer> consents = new HashSet<>();

    @Override
    public synchronized void addWatcher(int watcherId) {
        watchers.add(watcherId);
    }

    @Override
    public synchronized void removeWatcher(int watcherId) {
        watchers.remove(watcherId);
        consents.remove(watcherId);
    }

    @Override
    public synchronized void consentOnCleansing(int watcherId) {
        consents.add(watcherId);
        if (consents.containsAll(watchers)) {
            consents.clear();
            cleanse();
        }
    }

    public synchronized Set<Integer> getWatchers() {
        return new HashSet<>(watchers);
    }

    /** Deletes the old data; this cache keeps none. */
    protected void cleanse() {
    }
}
