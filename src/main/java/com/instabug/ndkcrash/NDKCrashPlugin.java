/*
 * Ties native crash capture to the SDK's enabled and disabled state. start handles the current
 * state at once and then subscribes to the SDK state bus, so every later change also goes through
 * handleSDKState; stop disposes that subscription. On ENABLED the manager is started only once,
 * guarded by its isSdkStarted flag. On DISABLED the flag is cleared, the native handler is
 * unregistered and captors are stopped when the feature is on, and the manager's subscriptions are
 * disposed. init registers the incident type factory and cache watchers, while wake and sleep
 * forward to the manager and the captors registry.
 */
package com.instabug.ndkcrash;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.instabug.commons.di.CommonsLocator;
import com.instabug.commons.diagnostics.di.DiagnosticsLocator;
import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugState;
import com.instabug.library.core.eventbus.InstabugStateEventBus;
import com.instabug.library.core.eventbus.eventpublisher.IBGCompositeDisposable;
import com.instabug.library.core.plugin.Plugin;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsImpl;
import com.instabug.ndkcrash.di.NdkCrashLocator;
import com.instabug.ndkcrash.diagnostics.NDKCrashIncidentType;

import io.reactivexport.disposables.CompositeDisposable;
import io.reactivexport.disposables.Disposable;

public class NDKCrashPlugin extends Plugin {

    /**
     * Taken from the locator when the plugin is built; every use casts it to NDKCrashManagerImpl,
     * so any other implementation would raise ClassCastException.
     */
    private final NDKCrashManager ndkCrashManager = NdkCrashLocator.getCrashManager();

    @Nullable
    private Disposable instabugStateDisposable;

    private void handleSDKState(InstabugState state) {
        if (state == InstabugState.ENABLED) {
            NDKCrashManagerImpl ndkCrashManager = (NDKCrashManagerImpl) this.ndkCrashManager;
            // If the bus also reports ENABLED after start's direct call, this guard turns that
            // repeat into a no-op, so subscriptions are not doubled.
            if (!ndkCrashManager.isSdkStarted) {
                ndkCrashManager.isSdkStarted = true;
                InstabugSDKLogger.d("IBG-NDK", "onSDKStarted");
                ndkCrashManager.subscribeToStateEvents();
                ndkCrashManager.updateFeatureState();
            }
        } else if (state == InstabugState.DISABLED) {
            NDKCrashManagerImpl ndkCrashManager = (NDKCrashManagerImpl) this.ndkCrashManager;
            // Clearing the flag lets the next ENABLED run the start-up steps again.
            ndkCrashManager.isSdkStarted = false;
            NDKCrashConfigurationsImpl configurations = (NDKCrashConfigurationsImpl) NdkCrashLocator.getConfigurations();
            // getFeatureState also requires the SDK state provider not to report DISABLED, so this
            // branch runs only while the provider has not yet switched; LOLLIPOP is API level 21.
            if (configurations.getFeatureState() == Feature.State.ENABLED && NdkCrashLocator.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    NDKCrashManagerImpl.unregisterNDKCrashHandler();
                } catch (UnsatisfiedLinkError e) {
                    InstabugSDKLogger.e("IBG-NDK", e.toString());
                }
                CommonsLocator.getCaptorsRegistry().stop(1, 1);
            }
            CompositeDisposable sdkEventsDisposable = ndkCrashManager.disposables;
            // Both checks turn a repeated DISABLED into a no-op here; the field is nulled after
            // disposing.
            if (sdkEventsDisposable != null && !sdkEventsDisposable.isDisposed()) {
                ndkCrashManager.disposables.dispose();
                ndkCrashManager.disposables = null;
            }
            IBGCompositeDisposable ibgEventsDisposable = ndkCrashManager.featureDisposables;
            // Disposed but left in the field.
            if (ibgEventsDisposable != null) {
                ibgEventsDisposable.dispose();
            }
        }
    }

    @Override
    public void init(@NonNull Context context) {
        super.init(context);

        // The constructor reference acts as a factory, so diagnostics code can create a fresh
        // NDKCrashIncidentType each time it needs one.
        DiagnosticsLocator.setNdkIncidentTypeGetter(NDKCrashIncidentType::new);
        CommonsLocator.getCrashesCacheDir().addWatcher(1);
        CoreServiceLocator.getReproScreenshotsCacheDir().addWatcher(1);
        CoreServiceLocator.getHubDataWatcher().addWatcher(1);
    }

    @Override
    public long getLastActivityTime() {
        // Always 0; this plugin reports no activity time.
        return 0;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Enablement rests entirely on the combined conditions in getFeatureState.
        NDKCrashConfigurationsImpl configurations = (NDKCrashConfigurationsImpl) NdkCrashLocator.getConfigurations();
        return configurations.getFeatureState() == Feature.State.ENABLED;
    }

    /**
     * Each wake starts a new session in the manager.
     */
    @Override
    public void wake() {
        ((NDKCrashManagerImpl) ndkCrashManager).onNewSession();
    }

    @Override
    public void sleep() {
        // Uses the same arguments that the DISABLED path passes to stop.
        CommonsLocator.getCaptorsRegistry().force(1, 1);
    }

    @Override
    public void stop() {
        // Only the state-bus subscription is released here; the manager's own disposables are
        // released only by a DISABLED event.
        if (instabugStateDisposable != null && !instabugStateDisposable.isDisposed()) {
            instabugStateDisposable.dispose();
        }
    }

    @Override
    public void start(@NonNull Context context) {
        // The current state is handled synchronously before subscribing, so the manager is set up
        // even when the bus emits nothing new.
        handleSDKState(Instabug.isEnabled() ? InstabugState.ENABLED : InstabugState.DISABLED);
        instabugStateDisposable = InstabugStateEventBus.getInstance().getEventObservable()
                .subscribe(this::handleSDKState);
    }
}
