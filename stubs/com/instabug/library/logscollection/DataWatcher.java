// Stands in for the host SDK's watched data: a watcher keeps old data until it consents to cleansing.
package com.instabug.library.logscollection;

public interface DataWatcher {
    void addWatcher(int watcherId);

    void removeWatcher(int watcherId);

    void consentOnCleansing(int watcherId);
}
