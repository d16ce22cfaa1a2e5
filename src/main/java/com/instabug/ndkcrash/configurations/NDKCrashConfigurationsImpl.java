/*
 * Keeps NDK crash settings in the SharedPreferences supplied by NdkCrashLocator: feature
 * availability, the ndk v2 feature JSON, the start time of the last request and the rate-limit end
 * time. When preferences are null, every setter does nothing and every getter returns 0 or
 * DISABLED. The feature state combines the stored availability, a static override map, the SDK
 * state and the crash-reporting switch.
 */
package com.instabug.ndkcrash.configurations;

import android.content.SharedPreferences;

import com.instabug.crash.utils.CrashReportingUtility;
import com.instabug.library.Feature;
import com.instabug.library.InstabugState;
import com.instabug.library.InstabugStateProvider;
import com.instabug.library.percentagefeatures.PercentageFeature;
import com.instabug.ndkcrash.di.NdkCrashLocator;

import java.util.HashMap;

public final class NDKCrashConfigurationsImpl implements NDKCrashConfigurations {

    /**
     * Static, so it is shared by all instances; the "NDK_CRASHES_FEATURE_STATE" key is read as a
     * Boolean, and an absent key means no override.
     */
    public static final HashMap featureStateOverrides = new HashMap();
    public final SharedPreferences preferences = NdkCrashLocator.getNdkCrashPreferences();
    /**
     * Created once in the constructor and reused by later writes; it stays null when preferences
     * are null.
     */
    public SharedPreferences.Editor editor;

    public NDKCrashConfigurationsImpl() {
        if (preferences != null)
            editor = preferences.edit();
    }

    public void setRateLimitedPeriod(int period) {
        if (preferences == null)
            return;

        long lastRequestStartedAt = preferences.getLong("last_ndk_crash_request_started_at", 0);

        // The end time is period × 1000 plus the stored start; for example, a period of 60 and a
        // start of 1,000,000 give 1,060,000. A missing start counts as 0, and 1000L makes the
        // product long, so periods above 2,147,483 do not overflow int.
        preferences.edit().putLong("ndk_crashes_rate_limited_until", period * 1000L + lastRequestStartedAt).apply();
    }

    public void setLastRequestStartedAt(long lastRequestStartedAt) {
        if (preferences == null)
            return;

        preferences.edit().putLong("last_ndk_crash_request_started_at", lastRequestStartedAt).apply();
    }

    public Feature.State getFeatureState() {
        // All five must hold for ENABLED: for example, availability true, no override, SDK not
        // disabled and crash reporting on. A stored override of false alone makes it DISABLED.
        if (preferences != null
                && preferences.getBoolean("NDK_CRASHES_FEATURE_AVAILABILITY", false)
                && (featureStateOverrides.get("NDK_CRASHES_FEATURE_STATE") == null || (Boolean)featureStateOverrides.get("NDK_CRASHES_FEATURE_STATE"))
                && InstabugStateProvider.getInstance().getState() != InstabugState.DISABLED
                && CrashReportingUtility.isCrashReportingEnabled()) {
            return Feature.State.ENABLED;
        }

        return Feature.State.DISABLED;
    }

    public void setFeatureAvailability(boolean isAvailable) {
        if (editor != null)
            editor.putBoolean("NDK_CRASHES_FEATURE_AVAILABILITY", isAvailable).apply();
    }

    /**
     * Stores the ndk v2 feature as JSON under "ndk_v2", where the crash manager reads it.
     */
    public void setNdkV2Feature(PercentageFeature feature) {
        if (editor != null)
            editor.putString("ndk_v2", feature.toJson()).apply();
    }

    public long getLastRequestStartedAt() {
        // 0 both when preferences are null and when no value was ever stored.
        return preferences == null ? 0 : preferences.getLong("last_ndk_crash_request_started_at", 0);
    }

    public long getSdkRateLimitedUntil() {
        return preferences == null ? 0 : preferences.getLong("ndk_crashes_rate_limited_until", 0);
    }
}
