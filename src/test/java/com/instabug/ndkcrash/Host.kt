package com.instabug.ndkcrash

import android.content.ContentValues
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import com.instabug.commons.di.CommonsLocator
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper
import com.instabug.library.internal.storage.cache.db.DatabaseManager
import com.instabug.library.model.Attachment
import com.instabug.library.util.threading.PoolProvider
import crashbackend.CrashBackend
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Plays the host for the tests: the crash backend stand-in on loopback, the app context, the SDK
 * state, a session, and the plug-in created, initialised and started as the host does it.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so the plug-in's
 * singletons start fresh.
 */
object Host {
    val backend: CrashBackend by lazy {
        CrashBackend.start().also { System.setProperty("sdk.base.url", it.baseUrl) }
    }

    val crashes get() = CommonsLocator.getCrashesCacheDir()

    /** The host's start; returns the plug-in, started, with the session folder. */
    fun start(init: Boolean = true): Pair<NDKCrashPlugin, File> {
        backend.clear()
        val context = RuntimeEnvironment.getApplication()
        Instabug.setApplicationContext(context)
        InstabugStateProvider.getInstance().state = InstabugState.ENABLED
        val session = crashes.startNewSession()
        val plugin = NDKCrashPlugin()
        if (init) {
            plugin.init(context)
            plugin.start(context)
        }
        return plugin to session
    }

    /** Started, with the backend's flag turning the feature on. */
    fun enabled(): Pair<NDKCrashPlugin, File> = start().also { features("{\"crashes\":{\"ndk\":true}}") }

    fun features(json: String) = IBGCoreEventSubscriber.post(IBGSdkCoreEvent.FeaturesFetched(json))

    /** The network comes back: pending crashes are uploaded. */
    fun upload() {
        IBGCoreEventSubscriber.post(IBGSdkCoreEvent.NetworkActivated)
        awaitQueues()
    }

    val prefs: SharedPreferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("instabug_ndk_crashes", 0)

    val db: SQLiteDatabase get() = DatabaseManager.getInstance().openDatabase()

    fun rows(): Int = db.rawQuery("SELECT count(*) FROM ndk_crashes_table", null).use { it.moveToFirst(); it.getInt(0) }

    fun insertCrash(sessionId: String, stackTrace: String? = STACK, stateFile: String? = null, syncState: Int = 0, token: String? = null) {
        db.insert("ndk_crashes_table", null, ContentValues().apply {
            put("session_id", sessionId)
            put("crash_stack_trace", stackTrace)
            put("state_file", stateFile)
            put("sync_state", syncState)
            put("temp_server_token", token)
            put("uuid", "uuid-$sessionId")
        })
    }

    /** The host keeps an attachment file for the session. */
    fun attach(sessionId: String): File {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "$sessionId.txt").apply { writeText("notes of $sessionId") }
        AttachmentsDbHelper.insert(Attachment(file.name, file.path, Attachment.Type.ATTACHMENT_FILE), sessionId)
        return file
    }

    val stateDir get() = File(RuntimeEnvironment.getApplication().filesDir, "ndk_crash_states").apply { mkdirs() }

    const val STACK = "{\"signalName\":\"SIGSEGV\",\"signalDesc\":\"Segmentation violation\"," +
        "\"backtrace\":[\"#00 a\",null,\"#02 b\"],\"sessionDuration\":42,\"version\":2,\"pageSize\":4096}"

    /** Waits for the plug-in's ordered IO queue, then for the upload executor. */
    fun awaitQueues() {
        awaitQueues { PoolProvider.postOrderedIOTask("ndk-op-queue", it) }
        awaitQueues { PoolProvider.getNetworkingSingleThreadExecutor("CRASH").execute(it) }
    }

    fun awaitQueues(post: (Runnable) -> Unit) {
        val done = CountDownLatch(1)
        post(Runnable { done.countDown() })
        check(done.await(20, TimeUnit.SECONDS))
    }
}
