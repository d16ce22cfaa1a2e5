package com.instabug.ndkcrash.cache;

import android.content.ContentValues;

import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.ndkcrash.di.NdkCrashLocator;
import com.instabug.ndkcrash.models.NDKCrash;

public final class NDKCrashCache {

    /**
     * Overwrites the stored row whose session_id matches the crash and never inserts one. Any
     * failure is reported as a non-fatal diagnostic and is not thrown to the caller.
     */
    public static void updateNdkCrash(NDKCrash ndkCrash) {
        try {
            ContentValues values = new ContentValues();
            values.put("crash_stack_trace", ndkCrash.crashStackTrace);
            values.put("state_file", ndkCrash.stateFile);
            values.put("sync_state", ndkCrash.syncState);
            values.put("temp_server_token", ndkCrash.temporaryServerToken);
            values.put("uuid", ndkCrash.metadata.getUuid());

            NdkCrashLocator.getDatabaseManager().openDatabase().update(
                    "ndk_crashes_table",
                    values,
                    "session_id = ?",
                    new String[]{ndkCrash.sessionId}
            );
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatalAndLog(
                    e,
                    "error while updating NDK crash: " + e.getMessage(),
                    "IBG-NDK"
            );
        }
    }
}
