// Stands in for the host SDK's settings: log level, app token, the install's uuid, user email.
package com.instabug.library.settings;

import androidx.annotation.Nullable;

import java.util.UUID;

public final class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    private volatile int logLevel = 1;
    @Nullable private volatile String appToken;
    @Nullable private volatile String userEmail;
    private final String uuid = UUID.randomUUID().toString();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public int getLogLevel() { return logLevel; }

    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    @Nullable public String getAppToken() { return appToken; }

    public void setAppToken(@Nullable String appToken) { this.appToken = appToken; }

    @Nullable public String getUserEmail() { return userEmail; }

    public void setUserEmail(@Nullable String userEmail) { this.userEmail = userEmail; }

    public String getUuid() { return uuid; }
}
