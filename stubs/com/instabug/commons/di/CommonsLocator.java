// Stands in for the host SDK's common service locator.
package com.instabug.commons.di;

import com.instabug.commons.caching.SessionCacheDirectory;
import com.instabug.commons.snapshot.CaptorsRegistry;

public final class CommonsLocator {

    private static final SessionCacheDirectory crashesCacheDir = new SessionCacheDirectory();
    private static final CaptorsRegistry captorsRegistry = new CaptorsRegistry();
    private static final ConfigurationsProvider configurationsProvider = new ConfigurationsProvider();

    public static SessionCacheDirectory getCrashesCacheDir() {
        return crashesCacheDir;
    }

    public static CaptorsRegistry getCaptorsRegistry() {
        return captorsRegistry;
    }

    public static ConfigurationsProvider getConfigurationsProvider() {
        return configurationsProvider;
    }

    /** The host's settings that the reports read. */
    public static final class ConfigurationsProvider {
        public boolean getUserIdentificationEnabled() {
            return true;
        }
    }
}
