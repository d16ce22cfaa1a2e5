// Stands in for the host SDK's settings: log level and the install's uuid.
package com.instabug.library.settings;

import java.util.UUID;

public final class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    private final int logLevel = 1;
    private final String uuid = UUID.randomUUID().toString();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public int getLogLevel() { return logLevel; }

    public String getUuid() { return uuid; }
}
