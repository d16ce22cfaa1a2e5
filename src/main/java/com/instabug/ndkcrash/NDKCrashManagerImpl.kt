/*
 * Reads native crash records from the local database, turns each into a crash-report request and
 * uploads it, with rate limiting. It also switches the native crash handler on and off as the
 * feature state changes. Feature-state events, SDK state events and core events all end in
 * updateFeatureState, which compares the stored configuration with the in-memory featureState and
 * only acts on a change. Enabling loads the library, registers the handler, points it at the crash
 * directory and starts state capture. Disabling unregisters the handler and wipes stored crashes.
 * Session starts run stale-file cleanup, migration and an upload on an ordered IO queue.
 */
package com.instabug.ndkcrash

import android.database.Cursor
import android.os.Build
import com.instabug.commons.caching.FileCacheDirectory
import com.instabug.commons.caching.SessionCacheDirectory
import com.instabug.commons.di.CommonsLocator
import com.instabug.commons.models.IncidentMetadata
import com.instabug.commons.snapshot.StateSnapshotCaptor
import com.instabug.crash.eventbus.NDKCrashReportingFeatureStateChange
import com.instabug.crash.utils.CrashReportingUtility
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.WatchableSpansCacheDirectory
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGCompositeDisposable
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.featuresflags.EnhancementRequestBodyParams
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.logscollection.DataWatcher
import com.instabug.library.model.State
import com.instabug.library.networkv2.NetworkManager
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.request.RequestParameter
import com.instabug.library.networkv2.request.getTokenFromState
import com.instabug.library.percentagefeatures.PercentageFeature
import com.instabug.library.percentagefeatures.resolvePercentages
import com.instabug.library.settings.SettingsManager
import com.instabug.library.settings.eventbus.InstabugDebugModeEventBus
import com.instabug.library.util.DeviceStateProvider
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import com.instabug.ndkcrash.configurations.NDKCrashConfigurations
import com.instabug.ndkcrash.configurations.NDKCrashConfigurationsImpl
import com.instabug.ndkcrash.constants.NDKCrashEndpoints
import com.instabug.ndkcrash.models.NDKCrash
import com.instabug.ndkcrash.sync.NDKCrashRequestCallbacks
import com.instabug.ndkcrash.di.NdkCrashLocator
import com.instabug.ndkcrash.migration.CrashMigration
import io.reactivexport.disposables.CompositeDisposable
import io.reactivexport.disposables.Disposable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Manager for NDK crash feature toggling.
 */
class NDKCrashManagerImpl(

    val sessionCacheDirectory: SessionCacheDirectory,
    val watchableSpansCacheDirectory: WatchableSpansCacheDirectory,
    val fileCacheDirectory: FileCacheDirectory,
    val dataWatcher: DataWatcher,
    val configurations: NDKCrashConfigurations
) : NDKCrashManager {

    /**
     * The native entry points below only work once NATIVE_LIB_NAME has loaded, and isLibLoaded
     * records that. Each call site therefore catches UnsatisfiedLinkError instead of letting it
     * escape.
     */
    companion object {
        private const val TAG = "IBG-NDK"
        private const val ORDERED_TASK_QUEUE_NAME = "ndk-op-queue"

        private const val NATIVE_LIB_NAME = "ibg-ndk-crash-lib"
        /**
         * Set to true only after System.loadLibrary returns without throwing, so a false value
         * means loadNativeLibrary will try again.
         */
        var isLibLoaded = false

        /**
         * Runs when the class is first initialized, so the library is normally loaded before any
         * instance exists. A link failure is only logged, which leaves isLibLoaded false for a
         * later retry.
         */
        init {
            try {
                System.loadLibrary(NATIVE_LIB_NAME)
                isLibLoaded = true
            } catch (e: UnsatisfiedLinkError) {
                InstabugSDKLogger.e(TAG, e.toString())
            }
        }

        @JvmStatic
        external fun registerNDKCrashHandler(appVersion: String, useV2: Boolean)

        @JvmStatic
        external fun setCrashDirectory(sessionDirectory: String)

        @JvmStatic
        external fun unregisterNDKCrashHandler()

        @JvmStatic
        external fun setDebugEnabled(isEnabled: Boolean)

        /**
         * Does nothing once the library is loaded. UnsatisfiedLinkError is an Error, not an
         * Exception, so both catch clauses are needed to keep any load failure from propagating.
         */
        @JvmStatic
        fun loadNativeLibrary() {
            if (!isLibLoaded) {
                try {
                    System.loadLibrary(NATIVE_LIB_NAME)
                    isLibLoaded = true
                } catch (tr: Exception) {
                    InstabugSDKLogger.e(TAG, "Couldn't load native library for NDK $tr")
                } catch (tr: UnsatisfiedLinkError) {
                    InstabugSDKLogger.e(TAG, "Couldn't load native library for NDK $tr")
                }
            }
        }

        /**
         * Runs uploads on the single-thread networking executor named "CRASH", so two scheduled
         * uploads never overlap. They run one after another, in submission order.
         */
        @JvmStatic
        fun scheduleUpload() = PoolProvider
            .getNetworkingSingleThreadExecutor("CRASH")
            .execute(this::uploadPendingCrashes)

        /**
         * Works in two phases. It first snapshots every row of ndk_crashes_table into
         * NDKCrash objects, then resolves the state of each report. Each report is then either
         * resumed past its first request, deleted while rate limited, or sent as a POST request.
         * Database failures only shrink the list: rows read before the failure are still processed.
         */
        @JvmStatic
        fun uploadPendingCrashes() {
            val syncer = NdkCrashLocator.crashSyncer
            // Filled before any network work starts, so the cursor and database are released
            // before the slow upload loop begins.
            val reports = ArrayList<NDKCrash>()
            // Load all stored NDK crashes
            try {
                val database = DatabaseManager.getInstance().openDatabase()
                var cursor: Cursor? = null
                try {
                    cursor = database.query("ndk_crashes_table", null, null, null, null, null, null)
                    // An empty table gives moveToFirst() == false, so no reports are built and the
                    // upload loop below does nothing.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"))
                            // Rows without a session id are skipped entirely, because the session
                            // id keys both the report and its attachments lookup.
                            if (sessionId != null) {
                                val metadata = IncidentMetadata.Factory.create(
                                    cursor.getString(cursor.getColumnIndexOrThrow("uuid"))
                                )
                                val report = NDKCrash(sessionId, metadata)
                                report.crashStackTrace = cursor.getString(cursor.getColumnIndexOrThrow("crash_stack_trace"))
                                report.stateFile = cursor.getString(cursor.getColumnIndexOrThrow("state_file"))
                                report.syncState = cursor.getInt(cursor.getColumnIndexOrThrow("sync_state"))
                                report.temporaryServerToken = cursor.getString(cursor.getColumnIndexOrThrow("temp_server_token"))
                                report.attachmentsHolder.attachments = AttachmentsDbHelper.retrieve(sessionId)
                                reports.add(report)
                            }
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    InstabugSDKLogger.e(TAG, "DB operation (getting all crashes) failed", e)
                } finally {
                    try {
                        cursor?.close()
                    } catch (e: Exception) {
                        InstabugSDKLogger.e(TAG, "Cursor not closed", e)
                    }
                }
            } catch (e: Exception) {
                IBGDiagnostics.reportNonFatalAndLog(
                    e,
                    "Error while getting all NDK crashes: " + e.message,
                    TAG
                )
            }
            // Each report is handled independently. A failure while resolving one report's state
            // falls back to a static state instead of aborting the loop.
            for (report in reports) {
                try {
                    val stateFile = report.stateFile
                    // A null stateFile does not take this branch. It goes to readState below, and
                    // if that throws or returns null, the static fallback is used.
                    if (stateFile != null && stateFile.endsWith(".json")) {
                        // State files ending with .json hold the state as JSON
                        val state = State()
                        val reader = NdkCrashLocator.stateFiles
                        state.fromJson(reader.readStateJson(stateFile))
                        report.state = state
                    } else {
                        // Otherwise read the serialized state
                        val reader = NdkCrashLocator.stateFiles
                        // A null result, for example from an unreadable file, is not an error. It
                        // selects the non-changing device state, stamped with last_app_version, as
                        // a best-effort substitute.
                        val state = reader.readState(stateFile)
                        if (state != null) {
                            report.state = state
                        } else {
                            // Fall back to the non-changing state with the last stored app version
                            val staticState = State.getNonChangingState(Instabug.getApplicationContext())
                            val crashConfigurations = syncer.configurations
                            staticState.appVersion = crashConfigurations.preferences?.getString("last_app_version", null)
                            report.state = staticState
                        }
                    }
                } catch (ex: Throwable) {
                    // Catches Throwable rather than Exception, so even Errors raised while parsing
                    // the state still give the report a static state and let it be uploaded.
                    InstabugSDKLogger.e(TAG, "Falling back to static snapshot", ex)
                    // Fall back to the non-changing state with the last stored app version
                    val staticState = State.getNonChangingState(Instabug.getApplicationContext())
                    val crashConfigurations = syncer.configurations
                    staticState.appVersion = crashConfigurations.preferences?.getString("last_app_version", null)
                    report.state = staticState
                }

                // Reports past their first request resume where they stopped: logs, then attachments
                if (report.syncState != NDKCrash.SyncState.NONE) {
                    syncer.sendCrashLogs(report)
                    continue
                }

                // Both rate-limit values are re-read from preferences for every report. Anything
                // written during an earlier report's request is therefore seen by the next one in
                // the same loop.
                val crashConfigurations = syncer.configurations
                // Skip the report while the rate limit window is active
                val preferences = crashConfigurations.preferences
                // A missing preferences object or a missing key both read as 0, and 0 disables the
                // rate-limit check below.
                val lastNDKCrashRequestAt =
                    preferences?.getLong("last_ndk_crash_request_started_at", 0L) ?: 0L
                val ndkRateLimitedUntil =
                    preferences?.getLong("ndk_crashes_rate_limited_until", 0L) ?: 0L
                val now = System.currentTimeMillis()

                // Blocks only when both timestamps are set and now lies strictly between them. For
                // example, started at 1000 and limited until 5000 blocks a report at now = 3000
                // but not at 5000 or later.
                if (lastNDKCrashRequestAt != 0L && ndkRateLimitedUntil != 0L &&
                    now > lastNDKCrashRequestAt && now < ndkRateLimitedUntil
                ) {
                    // rate limited: the report is deleted
                    syncer.deleteCrash(report)
                    InstabugSDKLogger.d(
                        TAG,
                        "You've reached the maximum number of requests in" +
                                " NDK Crashes. You can read more about our rate limiting policy " +
                                "at this link"
                    )
                    continue
                }

                // hasUuid(false) is set, and the report's own uuid is attached explicitly below as
                // both an "id" header and an "id" body parameter.
                val builder = Request.Builder()
                    .url(NDKCrashEndpoints.NDK_CRASHES)
                    .method("POST")
                    .hasUuid(false)

                // Add the token from the report state
                builder.getTokenFromState(report.state)

                // If the metadata has no uuid, the request goes out without any "id" header or
                // parameter.
                val uuid = report.metadata.uuid
                if (uuid != null) {
                    builder.addHeader(RequestParameter("id", uuid))
                    builder.addParameter(
                        RequestParameter(
                            "id",
                            uuid
                        )
                    )
                }

                // Passed to getStateItems, so the state items put in the body depend on the
                // current user-identification setting.
                val userIdentificationEnabled =
                    CommonsLocator.getConfigurationsProvider().userIdentificationEnabled
                // Convert state items to request parameters
                val ndkCrashParamsHelper =
                    EnhancementRequestBodyParams()
                // prepare the list of state items
                val initParams = ArrayList<State.StateItem<*>>()
                // The items are added in order, and a JSONException stops at the failing step. If
                // "backtrace" is missing, for instance, ndkVersion and pageSize are already added
                // but threads, title and duration are not.
                try {
                    initParams.add(
                        State.StateItem(
                            "handled", false
                        )
                    )
                    // A null state still produces a request. The body then carries only "handled",
                    // any stack-trace fields and the attachment count.
                    val state = report.state
                    if (state != null) {
                        initParams.addAll(state.getStateItems(userIdentificationEnabled))
                    }
                    // The stack trace must be a JSON object. Its backtrace becomes a single thread
                    // flagged crashed = true, wrapped in a one-element "threads" array.
                    report.crashStackTrace?.let { stackTrace ->
                        val root = JSONObject(stackTrace)
                        val threads = JSONArray()
                        val currentThread = JSONObject()
                        currentThread.put("crashed", true)

                        // These keys are optional and added only when present. signalName,
                        // signalDesc, sessionDuration and backtrace are read with get, which
                        // throws JSONException if absent.
                        if (root.has("version")) {
                            initParams.add(
                                State.StateItem(
                                    "ndkVersion",
                                    root["version"]
                                )
                            )
                        }
                        if (root.has("pageSize")) {
                            initParams.add(
                                State.StateItem(
                                    "pageSize",
                                    root["pageSize"]
                                )
                            )
                        }

                        // Skip null frames of the backtrace
                        val frames = JSONArray()
                        val stack = root.getJSONArray("backtrace")
                        // JSONArray.isNull is true both for a missing index and for JSON null. A
                        // backtrace [f1, null, f2] therefore becomes [f1, f2].
                        for (i in 0 until stack.length()) {
                            if (!stack.isNull(i)) {
                                frames.put(stack[i])
                            }
                        }

                        currentThread.put("stacktrace", frames)
                        threads.put(currentThread)
                        initParams.add(
                            State.StateItem(
                                "threads",
                                threads
                            )
                        )

                        // Title from the signal name and description
                        initParams.add(
                            State.StateItem(
                                "title",
                                root["signalName"].toString() +
                                        " (" + root["signalDesc"] + ")"
                            )
                        )

                        // Session duration as "duration" param
                        initParams.add(
                            State.StateItem(
                                "duration",
                                root["sessionDuration"]
                            )
                        )
                    }
                } catch (ex: JSONException) {
                    // malformed stack trace is ignored
                }
                // The mode flag is passed to getModifiedStateItemsList, which returns the final
                // key/value map used for the body.
                val isDebuggable = FeaturesFlagServiceLocator.getFeaturesFlagsConfigsProvider().mode
                val modifiedReportingItems =
                    ndkCrashParamsHelper.getModifiedStateItemsList(initParams, isDebuggable)
                // fill in the body with fields & their non-null values
                for ((key, value) in modifiedReportingItems.entries) {
                    // Entries whose value is null are dropped, so absent state fields do not
                    // appear as null parameters.
                    if (value != null) builder.addParameter(RequestParameter(key, value))
                }

                // This "UUID" comes from the resolved state and is separate from the "id" taken
                // from the report metadata above.
                val stateUUID = report.state?.uuid
                if (stateUUID != null) {
                    builder.addParameter(RequestParameter("UUID", stateUUID))
                }

                // Always sent, and 0 when no attachments were retrieved for the session.
                builder.addParameter(
                    RequestParameter(
                        "attachments_count",
                        report.attachmentsHolder.attachments.size
                    )
                )

                // The start time is written before the request is sent. The rate-limit check for
                // later reports and runs then has a non-zero lastNDKCrashRequestAt even if this
                // request never completes.
                val request = builder.build()
                // Store the request start time before dispatching the request
                crashConfigurations.setLastRequestStartedAt(System.currentTimeMillis())

                // NDKCrashRequestCallbacks receives the syncer and this report, so the outcome of
                // each request is handled per report. Reports are sent one at a time inside this
                // loop.
                NetworkManager()
                    .doRequestOnSameThread(
                        1,
                        request,
                        NDKCrashRequestCallbacks(syncer, report)
                    )
            }
        }
    }

    @JvmField
    var isSdkStarted: Boolean = false

    /**
     * The last state actually applied to the native side. It starts DISABLED, so the first
     * updateFeatureState that finds the feature enabled performs the full enable sequence. A first
     * update that finds it disabled skips unregistering and deletion.
     */
    var featureState = Feature.State.DISABLED

    /**
     * Does nothing while the feature is off. When it is on, state capture restarts for the new
     * session and cleanup is queued instead of run inline.
     */
    fun onNewSession() {
        if (isNdkCrashReportingEnabled()) {
            InstabugSDKLogger.d(TAG, "New session started")

            CommonsLocator.getCaptorsRegistry().start(1, StateSnapshotCaptor.Factory.invoke())

            // Uses the same ordered queue as the watcher removal in updateFeatureState, so cleanup
            // and removal run in the order they were posted.
            PoolProvider.postOrderedIOTask(ORDERED_TASK_QUEUE_NAME, ::cleanupStaleData)
        }
    }

    /**
     * NDK crash reporting is enabled when the stored feature state is enabled
     * and the device runs API level 21 or higher.
     */
    fun isNdkCrashReportingEnabled(): Boolean =
        (configurations as NDKCrashConfigurationsImpl).getFeatureState() == Feature.State.ENABLED &&
                NdkCrashLocator.sdkVersion >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Holds only the core-event subscription. It is created lazily and kept apart from the
     * reactive disposables below.
     */
    @JvmField
    var featureDisposables: IBGCompositeDisposable? = null
    /**
     * Holds the feature-state, SDK-state and debug-mode subscriptions. It is replaced with a fresh
     * composite whenever it is missing or already disposed.
     */
    @JvmField
    var disposables: CompositeDisposable? = null
    /** The debug-mode subscription of the current enable; the disable transition removes it. */
    private var debugModeDisposable: Disposable? = null
    /**
     * Subscribe to the feature state and SDK state events. Whenever these change, update the feature state
     */
    fun subscribeToStateEvents() {
        // A disposed composite rejects new disposables, so a new one is created first. Each call
        // to this method adds another set of subscriptions to whatever is already held.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }

        // Every feature-state change event is passed straight to onFeatureStateChanged, which may
        // reject an ENABLED request.
        val eventObservable = NDKCrashReportingFeatureStateChange.getInstance().eventObservable
        disposables?.add(
            eventObservable.subscribe {
                onFeatureStateChanged(it)
            }
        )

        // Only intermediate SDK states are ignored. A transition to ENABLED or DISABLED
        // re-evaluates the feature, since the stored configuration may now give a different
        // answer.
        if (disposables?.isDisposed == false) {
            disposables?.add(
                InstabugStateEventBus.getInstance().subscribe { instabugState ->
                    if (instabugState == InstabugState.ENABLED || instabugState == InstabugState.DISABLED) {
                        updateFeatureState()
                    }
                }
            )
            // Reuses an existing composite, so the core subscription is added to it rather than
            // replacing earlier ones.
            featureDisposables = featureDisposables ?: IBGCompositeDisposable()
            featureDisposables?.add(
                subscribeToCoreEvents()
            )
        }
    }

    /**
     * Subscribe to core events to enable the sdk when features are fetched
     */
    fun subscribeToCoreEvents(): IBGDisposable = IBGCoreEventSubscriber.subscribe {
        this.onCoreEvent(it)
    }

    /**
     * Handles three core events. Network activation triggers an upload. A features response
     * updates the stored flags, then re-evaluates. A features update re-evaluates directly. Every
     * other event is ignored.
     */
    fun onCoreEvent(coreEvent: IBGSdkCoreEvent) {
        when (coreEvent) {
            is IBGSdkCoreEvent.NetworkActivated -> {
                // Pending crashes are uploaded only while the feature is enabled. When disabled,
                // nothing is scheduled.
                if (isNdkCrashReportingEnabled()) scheduleUpload()
            }

            is IBGSdkCoreEvent.FeaturesFetched -> {
                // A null response leaves the configuration untouched and does not call
                // updateFeatureState.
                val featuresResponse: String? = coreEvent.response
                if (featuresResponse != null) {
                    try {
                        // A response without a "crashes" object writes nothing but still falls
                        // through to updateFeatureState.
                        val crash = JSONObject(featuresResponse).optJSONObject("crashes")
                        if (crash != null) {
                            // A missing "ndk" key counts as false, so the stored flag is switched
                            // off.
                            val enabled = crash.optBoolean("ndk", false)

                            val crashConfigurations = NdkCrashLocator.configurations as NDKCrashConfigurationsImpl
                            crashConfigurations.setFeatureAvailability(enabled)
                            InstabugSDKLogger.d(TAG, "ndk crash reporting BE flag is $enabled")

                            // Set ndkv2 config
                            val ndkV2PercentageFeature = PercentageFeature()
                            // A missing "ndk_v2" key gives 0.0, which resolvePercentages turns
                            // into the stored ndk v2 feature. That stored feature later decides
                            // useNdkV2 at registration.
                            val percentage = crash.optDouble("ndk_v2", 0.0).toFloat()
                            ndkV2PercentageFeature.resolvePercentages(percentage)
                            crashConfigurations.setNdkV2Feature(ndkV2PercentageFeature)
                        }
                    } catch (e: Exception) {
                        InstabugSDKLogger.e(TAG, "Error while handling ndk configuration: ${e.message}")
                        // On a parse failure the method returns early, so updateFeatureState is
                        // skipped and the previously applied state stays in effect.
                        return
                    }
                    // Runs after the new flags are stored, so the enable check sees the values
                    // just written.
                    updateFeatureState()
                }
            }

            is IBGSdkCoreEvent.Features.Updated -> updateFeatureState()

            else -> Unit
        }
    }

    /**
     * Configure native-side with state of the feature
     */
    @Synchronized
    fun updateFeatureState() {
        // Synchronized on this instance, so concurrent callers from the event buses cannot
        // interleave the transitions between ENABLED and DISABLED.
        if (isNdkCrashReportingEnabled()) {
            // Acts only on a real transition. Repeated calls while already enabled do not register
            // the handler again or add more debug subscriptions.
            if (featureState != Feature.State.ENABLED) {
                featureState = Feature.State.ENABLED
                InstabugSDKLogger.d(TAG, "ndk crash reporting is enabled")
                // load the native library
                loadNativeLibrary()
                if (NdkCrashLocator.sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    InstabugSDKLogger.e(
                        TAG,
                        "NDK crash reporting is supported from API level 21."
                    )
                } else {
                    setupDebugMode()
                    try {
                        val context = Instabug.getApplicationContext()
                        // Without an application context the handler is still registered, with an
                        // empty app version.
                        val appVersion = if (context != null) DeviceStateProvider.getAppVersion(context) else ""
                        // Read useV2 from sharedPreferences
                        val crashConfigurations = NdkCrashLocator.configurations as NDKCrashConfigurationsImpl
                        val ndkV2SharedPreferences = crashConfigurations.preferences
                        // Parses the "ndk_v2" JSON written by onCoreEvent. Missing preferences
                        // give false, which registers the v1 handler.
                        val useNdkV2 = ndkV2SharedPreferences?.let {
                            val feature = PercentageFeature()
                            feature.fromJson(it.getString("ndk_v2", ""))
                            feature.isEnabled()
                        } ?: false

                        registerNDKCrashHandler(appVersion, useNdkV2)
                    } catch (ex: UnsatisfiedLinkError) {
                        // Only link errors are caught. The handler stays unregistered, but the
                        // crash directory and state capture are still configured below.
                        IBGDiagnostics.reportNonFatal(
                            ex,
                            "Couldn't register NDK crash handler for 32 bit ABI"
                        )
                        InstabugSDKLogger.e(
                            TAG,
                            "Error: " + ex.message + " while registering NDK crash handler"
                        )
                    }
                }
                // Runs after registration, including when registration failed, so the native side
                // always receives the current crash directory on enable.
                configureCrashDirectory()
                CommonsLocator.getCaptorsRegistry().start(1, StateSnapshotCaptor.Factory.invoke())
            }
        } else {
            // Stop watching data for NDK crashes
            PoolProvider.postOrderedIOTask(ORDERED_TASK_QUEUE_NAME) {
                // Posted on every call that finds the feature disabled, not only on a transition,
                // and run in order on the shared IO queue.
                sessionCacheDirectory.removeWatcher(1)
                watchableSpansCacheDirectory.removeWatcher(1)
                dataWatcher.removeWatcher(1)
            }
            // The teardown below runs once per transition to DISABLED. It makes no difference
            // whether the feature was ever enabled in this process, except on the very first call,
            // where featureState is already DISABLED.
            if (featureState != Feature.State.DISABLED) {
                featureState = Feature.State.DISABLED
                InstabugSDKLogger.d(TAG, "ndk crash reporting is disabled")
                // The library load is attempted first so that unregisterNDKCrashHandler can
                // resolve. A failed load surfaces here as the caught UnsatisfiedLinkError.
                loadNativeLibrary()
                try {
                    unregisterNDKCrashHandler()
                } catch (e: UnsatisfiedLinkError) {
                    InstabugSDKLogger.e(
                        TAG,
                        "Error + " + e.message + "while unregistering ndk crash handler"
                    )
                }
                CommonsLocator.getCaptorsRegistry().stop(1, 1)
                debugModeDisposable?.let { disposables?.remove(it) }
                // Delete all stored NDK crashes
                try {
                    InstabugSDKLogger.v(TAG, "Clearing NDK crashes")
                    // A null where clause deletes every stored native crash, so none of them are
                    // uploaded after disabling.
                    DatabaseManager.getInstance().openDatabase().delete("ndk_crashes_table", null, null)
                } catch (e: Exception) {
                    IBGDiagnostics.reportNonFatalAndLog(
                        e,
                        "Error while deleting all NDK crashes: " + e.message,
                        TAG
                    )
                }
            }
        }
    }

    /**
     * Set native debug mode from the SDK log level and follow its changes.
     */
    fun setupDebugMode() {
        try {
            // A log level of 2 or higher turns native debug output on. Later debug-mode events
            // from the bus override this initial value.
            val enable = SettingsManager.getInstance().logLevel >= 2
            setDebugEnabled(enable)
        } catch (ex: UnsatisfiedLinkError) {
            InstabugSDKLogger.e(TAG, ex.toString())
        }

        // Needed because this can run before subscribeToStateEvents has created the composite.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }

        // Each enable transition adds one debug-mode subscription to the composite; the disable
        // transition removes it again.
        disposables!!.add(
            InstabugDebugModeEventBus.getInstance().subscribe { enable ->
                try {
                    setDebugEnabled(enable)
                } catch (ex: UnsatisfiedLinkError) {
                    InstabugSDKLogger.e(TAG, ex.toString())
                }
            }.also { debugModeDisposable = it }
        )
    }

    /**
     * Passes the absolute path of the file cache directory to the native side. It is called on
     * enable and at the start of cleanupStaleData.
     */
    fun configureCrashDirectory() {
        val rootDirectory = fileCacheDirectory.fileDirectory
        // Without a directory the native side is not told any path. An earlier path, if one was
        // set, stays in place.
        if (rootDirectory == null) {
            InstabugSDKLogger.v(TAG, "Couldn't locate session directory")
            return
        }
        val sessionDirectory = rootDirectory.absolutePath
        // A failed mkdirs is only logged, and the path is still passed to setCrashDirectory.
        if (!rootDirectory.exists()) {
            if (rootDirectory.mkdirs()) {
                InstabugSDKLogger.d(TAG, "Path created: $sessionDirectory")
            } else {
                InstabugSDKLogger.e(TAG, "Couldn't create path: $sessionDirectory")
            }
        }
        try {
            setCrashDirectory(sessionDirectory)
        } catch (ex: UnsatisfiedLinkError) {
            InstabugSDKLogger.e(TAG, ex.toString())
        }
    }

    /**
     * Runs on the ordered IO queue. It first configures the directory, then deletes unreferenced
     * state files under the shared state lock. After that it runs the migration and finally
     * schedules an upload. The upload therefore sees both the migrated records and the cleaned
     * files.
     */
    fun cleanupStaleData() {
        configureCrashDirectory()
        // Delete stale state files that no stored crash refers to
        synchronized(NdkCrashLocator.stateLock) {
            InstabugSDKLogger.v(TAG, "Cleaning stale ndk state files")
            val stateFiles = NdkCrashLocator.stateFiles
            // The database is queried only when there is at least one candidate, so an empty
            // listing costs no query.
            val candidateFiles = stateFiles.listStaleStateFiles()
            if (candidateFiles.isNotEmpty()) {
                // Collect the state files referenced by database entries
                val stateFilesOfDBCrashes = ArrayList<String?>()
                // Without an application context no database names are collected. Every candidate
                // then finds no match and is deleted.
                if (Instabug.getApplicationContext() != null) {
                    var cursor: Cursor? = null
                    try {
                        val database = DatabaseManager.getInstance().openDatabase()
                        cursor = database.query(
                            "ndk_crashes_table",
                            arrayOf("state_file"),
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                        // Null state_file values are kept in the list and skipped during matching.
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                val stateFile = cursor.getString(
                                    cursor.getColumnIndexOrThrow("state_file")
                                )
                                stateFilesOfDBCrashes.add(stateFile)
                            } while (cursor.moveToNext())
                        }
                    } catch (e: Exception) {
                        IBGDiagnostics.reportNonFatalAndLog(
                            e,
                            "Error while getting stat file for NDK crash: " + e.message,
                            TAG
                        )
                    } finally {
                        cursor?.close()
                    }
                }
                // For each state file, try finding corresponding database entry
                for (stateFile in candidateFiles) {
                    try {
                        // Check if there's a crash with this state file
                        var foundFileName = false
                        for (crashFileName in stateFilesOfDBCrashes) {
                            // Matching uses the part of the file name starting 16 characters after
                            // where "ndk_crash_state" begins. For "ndk_crash_state_abc" that is
                            // "abc", and the file is kept if any stored state_file contains it.
                            if (crashFileName != null && crashFileName.contains(
                                    stateFile.name.substring(
                                        stateFile.name.indexOf("ndk_crash_state") + 16
                                    )
                                )
                            ) {
                                foundFileName = true
                                break
                            }
                        }
                        // Only files with no referencing crash are deleted. A failed delete is
                        // logged and the loop moves on to the next file.
                        if (!foundFileName) {
                            if (stateFile.delete()) {
                                InstabugSDKLogger.v(
                                    TAG,
                                    "file " + stateFile.name + " is deleted"
                                )
                            } else {
                                InstabugSDKLogger.v(
                                    TAG,
                                    "file " + stateFile.name + " is not deleted"
                                )
                            }
                        }
                    } catch (ex: SecurityException) {
                        InstabugSDKLogger.e(
                            TAG,
                            "Error: " + ex.message + " while deleting stale ndk crash files"
                        )
                    }
                }
            }
        }
        // Runs outside the state lock and after cleanup, and scheduleUpload is then queued behind
        // it.
        val migration = NdkCrashLocator.migrationLazy.value as CrashMigration
        migration.migrate()
        scheduleUpload()
    }

    /**
     * Below API 21 every request is ignored, and the cache is left unchanged. ENABLED has two
     * extra preconditions and is dropped with an error log if either fails. DISABLED is always
     * accepted.
     */
    fun onFeatureStateChanged(newState: Feature.State) {
        if (NdkCrashLocator.sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            InstabugSDKLogger.e(
                TAG,
                "NDK crash reporting is supported from API level 21."
            )
            return
        }
        if (newState == Feature.State.ENABLED) {
            // Native crash reporting cannot be turned on while general crash reporting is off.
            if (!CrashReportingUtility.isCrashReportingEnabled) {
                InstabugSDKLogger.e(
                    TAG,
                    "Can not enable NDK reporting while Crash reporting is disabled"
                )
                return
            }
            val crashConfigurations = configurations as NDKCrashConfigurationsImpl

            // Availability defaults to false. With no stored flag or no preferences object,
            // enabling is refused.
            val isFeatureAvailable = crashConfigurations.preferences?.getBoolean(
                "NDK_CRASHES_FEATURE_AVAILABILITY",
                false
            ) ?: false
            if (!isFeatureAvailable) {
                InstabugSDKLogger.e(
                    TAG,
                    "NDK crash reporting wasn't enabled as it seems to be disabled for your Instabug company account. " +
                            "Please, contact support to switch it on for you."
                )
                return
            }
        }

        // Records the requested state under NDK_CRASHES_FEATURE_STATE. updateFeatureState then
        // applies it to the native side.
        NDKCrashConfigurationsImpl.featureStateOverrides.put(
            "NDK_CRASHES_FEATURE_STATE",
            newState == Feature.State.ENABLED
        )
        updateFeatureState()
    }
}
