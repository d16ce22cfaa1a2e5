// Stands in for the host SDK's bus on which the app turns NDK crash reporting on or off.
package com.instabug.crash.eventbus;

import com.instabug.library.Feature;
import com.instabug.library.core.eventbus.EventBus;

public final class NDKCrashReportingFeatureStateChange extends EventBus<Feature.State> {

    private static final NDKCrashReportingFeatureStateChange INSTANCE = new NDKCrashReportingFeatureStateChange();

    public static NDKCrashReportingFeatureStateChange getInstance() {
        return INSTANCE;
    }
}
