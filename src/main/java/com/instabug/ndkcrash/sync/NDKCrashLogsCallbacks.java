/*
 * Handles the reply to the state-logs upload for one crash. On success it marks LOGS_SYNCED,
 * saves, starts the attachment uploads and reports a "synced" calibration event. A failure is only
 * logged, so the stored sync state stays as it was.
 */
package com.instabug.ndkcrash.sync;

import com.instabug.commons.diagnostics.di.DiagnosticsLocator;
import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.diagnostics.NDKCrashIncidentType;
import com.instabug.ndkcrash.models.NDKCrash;

public final class NDKCrashLogsCallbacks implements Request.Callbacks {

    public final NdkCrashSyncer syncer;
    public final NDKCrash crash;

    public NDKCrashLogsCallbacks(NdkCrashSyncer syncer, NDKCrash crash) {
        this.crash = crash;
        this.syncer = syncer;
    }

    @Override
    public void onSucceeded(Object data) {
        crash.syncState = NDKCrash.SyncState.LOGS_SYNCED;
        // Saved before the attachment uploads start, so the stored row already shows LOGS_SYNCED
        // while they run.
        syncer.ndkCrashCache.updateNdkCrash(crash);
        syncer.sendCrashAttachments(crash);
        DiagnosticsLocator.getReporter().report(new CalibrationDiagnosticEvent(
                new NDKCrashIncidentType(),
                "synced"
        ));
    }

    @Override
    public void onFailed(Object data) {
        InstabugSDKLogger.e("IBG-NDK", "Sending NDK crash logs got error: " + ((Throwable) data).toString());
    }
}
