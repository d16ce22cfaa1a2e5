/*
 * Takes one native crash from capture to upload under Robolectric and prints what each step leaves
 * behind. The backend's URL goes into a system property. The crashes cache directory starts the
 * session, and the plug-in later looks in that session's ndk folder. The stacktrace and attachment
 * written for the first session are picked up only after a second session starts and wake() runs.
 * Two marker tasks then drain the ordered IO queue and the CRASH executor, so the backend's
 * recorded requests, the table and the state folder are read only after the plug-in has finished
 * with them.
 */
package com.instabug.ndkcrash.example

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.library.core.eventbus.InstabugStateEventBus
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.model.Attachment
import com.instabug.library.util.threading.PoolProvider
import com.instabug.ndkcrash.NDKCrashPlugin
import crashbackend.CrashBackend
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Plays the host SDK (and the device's native crash handler) around the plug-in, and prints what
 * happens: start, backend flags, a native crash, the next session's upload, sleep and stop.
 * Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        // 1. The host starts, with its base URL pointed at the crash backend stand-in.
        val backend = CrashBackend.start()
        // The property is set before init and start, and Host does the same. The requests printed
        // in step 4 are recorded by this backend.
        System.setProperty("sdk.base.url", backend.baseUrl)
        val context = RuntimeEnvironment.getApplication()
        Instabug.setApplicationContext(context)
        // ConfigurationsTest shows that a DISABLED SDK state keeps the feature state DISABLED, so
        // this must be ENABLED before the flags arrive.
        InstabugStateProvider.getInstance().state = InstabugState.ENABLED
        // The crash belongs to this session. Step 4 starts a newer one, which turns this folder
        // into the previous session that wake() migrates.
        val crashSession = CommonsLocator.getCrashesCacheDir().startNewSession()
        val plugin = NDKCrashPlugin()
        plugin.init(context)
        plugin.start(context)
        // This prints false, because no backend flag has arrived yet. FeatureFlagsTest asserts the
        // same right after start.
        println("1. started against ${backend.baseUrl}; feature enabled: ${plugin.isFeatureEnabled}")

        // 2. The backend's feature flags arrive.
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.FeaturesFetched("{\"crashes\":{\"ndk\":true,\"ndk_v2\":1}}"))
        // FeatureFlagsTest shows that the ndk folder exists only once a flag enables the feature,
        // so this line also reports whether step 2 took effect.
        val crashFolder = File(crashSession, "ndk")
        println("2. feature enabled: ${plugin.isFeatureEnabled}; crash folder for the native side: $crashFolder (exists: ${crashFolder.isDirectory})")

        // 3. The native handler writes the crash; the host keeps an attachment for the session.
        File(crashFolder, "stacktrace.txt").writeText(
            "{\"signalName\":\"SIGSEGV\",\"signalDesc\":\"Segmentation violation\"," +
                "\"backtrace\":[\"#00 pc 0001 libapp.so (crash+12)\",null,\"#02 pc 0003 libapp.so (main+40)\"]," +
                "\"sessionDuration\":42,\"version\":2,\"pageSize\":4096}"
        )
        val attachmentFile = File(context.filesDir, "attachments/notes.txt")
        attachmentFile.parentFile!!.mkdirs()
        attachmentFile.writeText("what the user wrote before the crash")
        // The attachment is keyed by the crash session's name. NewSessionTest shows the migrated
        // row takes that name as its session_id, which is how the upload finds this file.
        AttachmentsDbHelper.insert(Attachment("notes.txt", attachmentFile.path, Attachment.Type.ATTACHMENT_FILE), crashSession.name)
        println("3. native crash written to ${crashFolder.name}/stacktrace.txt; attachment kept for session ${crashSession.name}")

        // 4. The app comes back: the host starts a new session and wakes the plug-in.
        CommonsLocator.getCrashesCacheDir().startNewSession()
        // NewSessionTest shows what wake() does after a new session: it moves the stacktrace into
        // ndk_crashes_table, removes the old ndk folder and deletes state files that no row refers
        // to.
        plugin.wake()
        // Each await posts a marker behind the queued work and blocks until it runs.
        // NewSessionTest shows the row exists once the IO queue drains, while the upload still
        // needs the CRASH executor, hence this order.
        await { PoolProvider.postOrderedIOTask("ndk-op-queue", it) }
        await { PoolProvider.getNetworkingSingleThreadExecutor("CRASH").execute(it) }
        // UploadTest expects the paths /crashes/ndk, /crashes/<token>/state_logs and
        // /crashes/<token>/attachments, in that order.
        println("4. the backend received, in order: ${backend.requestPaths}")
        // single() throws unless exactly one crash report arrived.
        println("   crash report: ${backend.crashReports.single().toString(2)}")
        // State logs are keyed by the server token, and single() requires exactly one.
        val logs = backend.stateLogs.values.single()
        println("   state logs: UUID ${logs["UUID"]}, sdk_log:")
        // sdk_log holds a JSON array encoded as a string, so it is parsed again before its lines
        // are printed.
        JSONArray(logs.getString("sdk_log")).let { lines -> for (i in 0 until lines.length()) println("     " + lines[i]) }
        // The first single() requires one token, and the second requires one file under it.
        val attachment = backend.attachments.values.single().single()
        println("   attachment: ${attachment.fileName()} ${attachment.params()} \"${String(attachment.bytes())}\"")
        val rows = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT * FROM ndk_crashes_table", null).use { it.count }
        val stateFiles = File(context.filesDir, "ndk_crash_states").list().orEmpty()
        // After a successful upload, UploadTest expects 0 rows, the state file gone and the
        // attachment file deleted.
        println("   afterwards: ndk_crashes_table rows: $rows; state files: ${stateFiles.size}; attachment file exists: ${attachmentFile.exists()}")

        // 5. The app goes to the background, then the host stops the plug-in.
        val snapshot = File(CommonsLocator.getCrashesCacheDir().currentSessionDirectory, "state_snapshot.json")
        // Deleting the snapshot first makes its existence after sleep() show that sleep wrote it.
        snapshot.delete()
        plugin.sleep()
        println("5. sleep: session state snapshot written again: ${snapshot.exists()}")
        plugin.stop()
        InstabugStateEventBus.getInstance().post(InstabugState.DISABLED)
        // This prints true. SdkStateTest shows that a DISABLED event reaching a subscribed plug-in
        // stops captor 1, so a running captor shows stop() removed the subscription.
        println("   stop: an SDK DISABLED event no longer reaches the plug-in; state captor still running: " +
            CommonsLocator.getCaptorsRegistry().isStarted(1))
        backend.stop()
    }

    /**
     * Waits with no time limit, unlike Host.awaitQueues, which allows 20 seconds. If the marker
     * never runs, the example never returns.
     */
    private fun await(post: (Runnable) -> Unit) {
        val done = CountDownLatch(1)
        post(Runnable { done.countDown() })
        done.await()
    }
}
