/*
 * Persists NDKCrash records in the SQLite table ndk_crashes_table, with one row per session_id,
 * through the database manager from NdkCrashLocator. values builds the column set that insert and
 * update share: insert adds session_id as a column, while update uses it only in the WHERE clause.
 * Reading rebuilds each crash from its row and loads its attachments by session id. Each public
 * method catches every exception and reports it as a non-fatal, so callers never see database
 * errors.
 */
package com.instabug.ndkcrash.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.instabug.commons.models.IncidentMetadata;
import com.instabug.library.diagnostics.IBGDiagnostics;
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.ndkcrash.di.NdkCrashLocator;
import com.instabug.ndkcrash.models.NDKCrash;

import java.util.ArrayList;
import java.util.List;

public final class NDKCrashCache {

    /**
     * Matches rows by session_id; when no row matches, nothing changes and no error is raised,
     * because the updated-row count is ignored.
     */
    public static void updateNdkCrash(NDKCrash ndkCrash) {
        try {
            // session_id is left out of values, so an update never rewrites the key column.
            ContentValues values = values(ndkCrash);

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

    /**
     * Adds a crash found by the migration; its schema is ndk_crashes_table.sql beside this class.
     */
    public static void insertNdkCrash(NDKCrash ndkCrash) {
        try {
            ContentValues values = values(ndkCrash);
            values.put("session_id", ndkCrash.sessionId);
            // insertOrThrow raises an exception on failure instead of returning -1, so a failed
            // insert reaches the catch and is reported.
            NdkCrashLocator.getDatabaseManager().openDatabase().insertOrThrow("ndk_crashes_table", null, values);
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatalAndLog(e, "error while inserting NDK crash: " + e.getMessage(), "IBG-NDK");
        }
    }

    /**
     * Every stored crash with its attachments; a failure ends the list where it happened.
     */
    public List<NDKCrash> getAllNdkCrashes() {
        List<NDKCrash> crashes = new ArrayList<>();
        // try-with-resources closes the cursor even when a row fails; the all-null query selects
        // every column of every row in no guaranteed order.
        try (Cursor cursor = NdkCrashLocator.getDatabaseManager().openDatabase()
                .query("ndk_crashes_table", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws when a column is absent, which ends the loop
                // through the catch.
                String sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
                NDKCrash crash = new NDKCrash(sessionId,
                        IncidentMetadata.Factory.create(cursor.getString(cursor.getColumnIndexOrThrow("uuid"))));
                // The state field is never stored, so it stays null on crashes loaded here.
                crash.crashStackTrace = cursor.getString(cursor.getColumnIndexOrThrow("crash_stack_trace"));
                crash.stateFile = cursor.getString(cursor.getColumnIndexOrThrow("state_file"));
                // Restores how far the crash had got with the backend, as one of the SyncState
                // values.
                crash.syncState = cursor.getInt(cursor.getColumnIndexOrThrow("sync_state"));
                crash.temporaryServerToken = cursor.getString(cursor.getColumnIndexOrThrow("temp_server_token"));
                // One extra attachments lookup per crash row.
                crash.setAttachments(AttachmentsDbHelper.retrieve(sessionId));
                crashes.add(crash);
            }
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatalAndLog(e, "error while getting NDK crashes: " + e.getMessage(), "IBG-NDK");
        }
        return crashes;
    }

    /**
     * Shared by insert and update; state and session_id are not included.
     */
    private static ContentValues values(NDKCrash ndkCrash) {
        ContentValues values = new ContentValues();
        values.put("crash_stack_trace", ndkCrash.crashStackTrace);
        values.put("state_file", ndkCrash.stateFile);
        values.put("sync_state", ndkCrash.syncState);
        values.put("temp_server_token", ndkCrash.temporaryServerToken);
        values.put("uuid", ndkCrash.metadata.getUuid());
        return values;
    }

    /**
     * Only the crash row is deleted; attachment records are not touched here.
     */
    public void deleteCrash(String sessionId) {
        try {
            NdkCrashLocator.getDatabaseManager().openDatabase()
                    .delete("ndk_crashes_table", "session_id = ?", new String[]{sessionId});
        } catch (Exception e) {
            IBGDiagnostics.reportNonFatalAndLog(e, "error while deleting NDK crash: " + e.getMessage(), "IBG-NDK");
        }
    }
}
