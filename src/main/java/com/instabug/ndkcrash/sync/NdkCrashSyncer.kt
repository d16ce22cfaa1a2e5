/*
 * Uploads cached native crash reports in stages, each stage chosen by the crash's sync state.
 * First the crash state and stack trace are posted to the crash endpoint. Then the logs are posted
 * to a state-logs URL built from the server's temporary token. Then each attachment is uploaded,
 * and finally the crash's files and cache entry are deleted. Requests run on the calling thread,
 * and each callback is handed this syncer and the crash, so the stages are driven from those
 * callbacks. The rate-limit check uses the start time of the last crash request and a rate-limit
 * deadline, both held in configurations.
 */
package com.instabug.ndkcrash.sync

import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.utils.deleteAttachment
import com.instabug.library.Instabug
import com.instabug.library.model.Attachment
import com.instabug.library.model.State
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.request.RequestParameter
import com.instabug.library.networkv2.request.getTokenFromState
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsImpl
import com.instabug.ndkcrash.constants.NDKCrashEndpoints
import com.instabug.ndkcrash.di.NdkCrashLocator
import com.instabug.ndkcrash.models.NDKCrash
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class NdkCrashSyncer {

    /**
     * Cache that supplies the pending crashes and drops a crash by its session id in deleteCrash.
     */
    @JvmField
    val ndkCrashCache = NdkCrashLocator.cacheManager
    /**
     * The cast to the concrete class gives access to setLastRequestStartedAt and
     * sdkRateLimitedUntil; any other configurations implementation makes this cast throw when the
     * syncer is created.
     */
    @JvmField
    val configurations = NdkCrashLocator.configurations as NDKCrashConfigurationsImpl

    /**
     * Sync pending ndk-crashes
     */
    internal fun syncCrashes() {
        val crashes = ndkCrashCache.getAllNdkCrashes()

        crashes.forEach { crash ->
            // get crash state from state file
            crash.state = try {
                val ndkCrashFiles = NdkCrashLocator.getNdkCrashFilesLazy().value
                ndkCrashFiles.readState(crash.stateFile) ?: State.getNonChangingState(Instabug.getApplicationContext())
            } catch (e: Exception) {
                InstabugSDKLogger.e(IBG_NDK_TAG, "Falling back to static snapshot", e)
                // Fallback to regular state
                State.getNonChangingState(Instabug.getApplicationContext())
            }
            // STATE_SYNCED and any unlisted state both go to sendCrashLogs, which forwards
            // anything not STATE_SYNCED on to sendCrashAttachments.
            when (crash.syncState) {
                NDKCrash.SyncState.LOGS_SYNCED -> sendCrashAttachments(crash)
                // While rate limited, an unsent crash is deleted outright rather than kept for a
                // later sync.
                NDKCrash.SyncState.NONE -> if (isRateLimited()) {
                    // no need to report other crashes , We've reached the maximum number
                    // requests reports to NDK crashes endpoint
                    deleteCrash(crash)
                    InstabugSDKLogger.d(IBG_NDK_TAG, RATE_LIMIT_ERR)
                } else {
                    // state is not synced yet, so sync it first
                    val stateRequest = Request.Builder()
                            .url(NDKCrashEndpoints.NDK_CRASHES)
                            .method("POST")
                            .hasUuid(false)
                            .getTokenFromState(crash.state)
                    // The metadata uuid is sent both as an "id" header and as an "id" parameter;
                    // with no uuid neither is added.
                    crash.metadata.uuid?.let { uuid ->
                        stateRequest.addHeader(RequestParameter("id", uuid))
                        stateRequest.addParameter(RequestParameter("id", uuid))
                    }

                    val userIdentificationEnabled = CommonsLocator.getConfigurationsProvider().userIdentificationEnabled
                    val items = createStackTraceParameters(crash, userIdentificationEnabled)

                    for (item in items) {
                        // Stack-trace items with null values are skipped, so a missing state or a
                        // failed parse simply sends fewer fields.
                        if (item.value != null) {
                            stateRequest.addParameter(RequestParameter(item.key, item.value))
                        }
                    }
                    crash.state?.uuid?.let { uuid ->
                        stateRequest.addParameter(RequestParameter("UUID", uuid))
                    }
                    // The count is the full attachment list, taken before the decrypt and
                    // file-exists filters in sendCrashAttachments.
                    stateRequest.addParameter(
                            RequestParameter(
                                    "attachments_count",
                                    crash.attachmentsHolder.attachments.size
                            )
                    )
                    val request = stateRequest.build()

                    // Stamped before the request so that isRateLimited has a window start if the
                    // server later sets a deadline.
                    configurations.setLastRequestStartedAt(System.currentTimeMillis())

                    NetworkManager().doRequestOnSameThread(1, request, NDKCrashRequestCallbacks(this@NdkCrashSyncer, crash))

                }
                NDKCrash.SyncState.STATE_SYNCED -> sendCrashLogs(crash)
                else -> sendCrashLogs(crash)
            }
        }
    }

    /**
     * Posts the state's log items to the state-logs endpoint, with ":crash_token" in the URL
     * replaced by the crash's temporary server token.
     */
    fun sendCrashLogs(crash: NDKCrash) {
        if (crash.syncState != NDKCrash.SyncState.STATE_SYNCED) {
            sendCrashAttachments(crash)
            return
        }
        val temporaryToken = crash.temporaryServerToken
        // With no token the method returns without deleting, so the crash stays cached for the
        // next sync.
        if (temporaryToken == null) {
            return
        } else {
            val stateRequest = Request.Builder()
                    .url(NDKCrashEndpoints.STATE_LOGS.replace(Regex(":crash_token"), temporaryToken))
                    .method("POST")
                    .hasUuid(false)
                    .getTokenFromState(crash.state)

            val logs = crash.state?.logsItems
            if (logs != null && logs.size > 0) {
                for (item in logs) {
                    // Log items with a null key are skipped; null values are still sent.
                    if (item.key != null) {
                        stateRequest.addParameter(RequestParameter(item.key, item.value))
                    }
                }
            }
            crash.state?.uuid?.let { uuid ->
                stateRequest.addParameter(RequestParameter("UUID", uuid))
            }

            NetworkManager().doRequestOnSameThread(1, stateRequest.build(), NDKCrashLogsCallbacks(this@NdkCrashSyncer, crash))
        }
    }

    /**
     * Only a LOGS_SYNCED crash uploads attachments; any other state, or an empty attachment list,
     * leads straight to deleteCrash.
     */
    fun sendCrashAttachments(crash: NDKCrash) {
        if (crash.syncState != NDKCrash.SyncState.LOGS_SYNCED) {
            deleteCrash(crash)
        } else {
            val attachments = arrayListOf<Attachment>()
            // One shared list and callbacks object collects the results of every attachment upload
            // for this crash.
            val attachmentCallbacks = NDKCrashAttachmentsCallbacks(this, attachments, crash)
            if (crash.attachmentsHolder.attachments.isEmpty()) {
                deleteCrash(crash)
                return
            }
            val attachmentProcessor = AttachmentProcessor(NetworkManager())
            // The sequence is lazy, so each attachment passes the decrypt check and the
            // file-exists check in turn. It is then mapped to an attachment–request pair, and
            // pairs with no request are dropped before its upload starts.
            crash.attachmentsHolder.attachments
                    .asSequence()
                    .filter(DecryptOrLogFunction(attachmentProcessor))
                    .filter(FileExistsOrLogFunction(attachmentProcessor))
                    .map(AttachmentRequestBuilder(attachmentProcessor, crash))
                    .filter(NonNullRequestFilter)
                    .forEach {
                        // NonNullRequestFilter has already removed pairs whose request is null, so
                        // requireNotNull does not throw here.
                        attachmentProcessor.networkManager.doRequestOnSameThread(2, requireNotNull(it.second), AttachmentUploadCallbacks(attachmentCallbacks, it.first))
                    }
        }
    }

    /**
     * Removes the state file, each attachment and the cache entry before the saving directory.
     */
    fun deleteCrash(crash: NDKCrash) {
        val ndkCrashFiles = NdkCrashLocator.getNdkCrashFilesLazy().value
        ndkCrashFiles.deleteRecursively(crash.stateFile)

        for (attachment in crash.attachmentsHolder.attachments) {
            deleteAttachment(attachment, crash.sessionId)
        }
        ndkCrashCache.deleteCrash(crash.sessionId)

        // remove the crash's saved directory on disk as well
        val context = Instabug.getApplicationContext() ?: return
        val savingDirOnDisk = crash.getSavingDirOnDisk(context)
        if (savingDirOnDisk.exists()) {
            savingDirOnDisk.deleteRecursively()
        }
    }

    /**
     * Builds the crash fields, always starting with handled=false. Given backtrace [a, null, b],
     * signalName SIGSEGV, signalDesc X and sessionDuration 12, it adds threads
     * [{"crashed":true,"stacktrace":[a,b]}], title "SIGSEGV (X)" and duration 12.
     */
    private fun createStackTraceParameters(crash: NDKCrash, userIdentificationEnabled: Boolean): MutableList<State.StateItem<*>> {
        val items = mutableListOf<State.StateItem<*>>()
        items.add(State.StateItem<Any>(KEY_HANDLED, false))
        // A JSONException ends the build quietly but keeps the items added so far. For example, a
        // missing signalName leaves threads in the list with no title or duration.
        try {
            crash.state?.let { items.addAll(it.getStateItems(userIdentificationEnabled)) }
            crash.crashStackTrace?.let { crashStackTrace ->
                val crashJson = JSONObject(crashStackTrace)
                val threads = JSONArray()
                val crashedThread = JSONObject()
                crashedThread.put(KEY_CRASHED, true)
                val stackTrace = JSONArray()
                val backtrace = crashJson.getJSONArray("backtrace")
                for (j in 0 until backtrace.length()) {
                    if (!backtrace.isNull(j)) stackTrace.put(backtrace.get(j))
                }
                crashedThread.put(KEY_STACK_TRACE, stackTrace)
                threads.put(crashedThread)
                items.add(State.StateItem<Any>(KEY_THREADS, threads))
                items.add(State.StateItem<Any>(KEY_TITLE, "${crashJson["signalName"]} (${crashJson["signalDesc"]})"))
                items.add(State.StateItem(KEY_DURATION, crashJson["sessionDuration"]))
            }
        } catch (e: JSONException) {
        }
        return items
    }

    /**
     * True only when both timestamps are non-zero and the current time lies strictly after the
     * last request and before the deadline. With last=1000 and until=5000, now=3000 gives true,
     * while now=5000 or now=900 gives false.
     */
    private fun isRateLimited(): Boolean {
        val lastRequestSent = configurations.lastRequestStartedAt
        val rateLimitedUntil = configurations.sdkRateLimitedUntil
        val currentTime = System.currentTimeMillis()
        return !(
                lastRequestSent == 0L ||
                        rateLimitedUntil == 0L ||
                        currentTime <= lastRequestSent ||
                        currentTime >= rateLimitedUntil
                )
    }

    /**
     * Keys of the crash request fields, plus the log tag and the rate-limit message.
     */
    companion object {
        private const val IBG_NDK_TAG = "IBG-NDK"
        private const val KEY_THREADS = "threads"
        private const val KEY_CRASHED = "crashed"
        private const val KEY_STACK_TRACE = "stacktrace"
        private const val KEY_HANDLED = "handled"
        private const val KEY_DURATION = "duration"
        private const val KEY_TITLE = "title"
        private const val RATE_LIMIT_ERR = "You've reached the maximum number of requests in NDK Crashes. You can read more about our rate limiting policy at this link"
    }
}
