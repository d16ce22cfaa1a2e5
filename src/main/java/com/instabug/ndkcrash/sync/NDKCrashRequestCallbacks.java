/*
 * Handles the reply to the main crash request. A success with a body parses the JSON, keeps "id"
 * as the temporary token, marks STATE_SYNCED, saves, resets the last request start time to 0 and
 * then sends the logs. A rate-limited failure stores the limit window and deletes the crash; any
 * other failure is only logged.
 */
package com.instabug.ndkcrash.sync;

import com.instabug.library.networkv2.RateLimitedException;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.models.NDKCrash;

import org.json.JSONException;
import org.json.JSONObject;

public final class NDKCrashRequestCallbacks implements Request.Callbacks {

    public final NdkCrashSyncer syncer;
    public final NDKCrash crash;

    public NDKCrashRequestCallbacks(NdkCrashSyncer syncer, NDKCrash crash) {
        this.syncer = syncer;
        this.crash = crash;
    }

    @Override
    public void onSucceeded(Object data) {
        // A success with a null body does nothing, so the crash keeps its earlier state.
        if (((RequestResponse) data).getResponseBody() != null) {
            try {
                // This is set before parsing, so a parse error leaves STATE_SYNCED in memory only,
                // because the save comes later.
                crash.syncState = NDKCrash.SyncState.STATE_SYNCED;
                JSONObject crashResponse = new JSONObject((String) ((RequestResponse) data).getResponseBody());
                // getString throws JSONException when "id" is missing, which skips the save and
                // the logs upload.
                crash.temporaryServerToken = crashResponse.getString("id");

                syncer.ndkCrashCache.updateNdkCrash(crash);
                // setRateLimitedPeriod adds its period to this stored value, so a later window is
                // measured from 0 until the next start is recorded.
                syncer.configurations.setLastRequestStartedAt(0);

                syncer.sendCrashLogs(crash);

            } catch (JSONException e) {
                InstabugSDKLogger.e("IBG-NDK", "Error while parsing ndk crash response: " + e.getMessage());
            }
        }
    }

    @Override
    public void onFailed(Object data) {
        if (data instanceof RateLimitedException) {
            RateLimitedException exception = (RateLimitedException) data;
            // The window end becomes period × 1000 plus the stored request start, and the crash is
            // deleted rather than kept for another try.
            syncer.configurations.setRateLimitedPeriod(exception.getPeriod());
            InstabugSDKLogger.d("IBG-NDK",
                    "You've reached the maximum number of requests in NDK Crashes. You can read more about our rate limiting policy at this link");
            syncer.deleteCrash(crash);
        } else {
            // Any other failure is cast to Throwable and logged; the crash stays stored.
            InstabugSDKLogger.e("IBG-NDK", "Sending NDK crash got error: " + ((Throwable) data).toString());
        }
    }

}
