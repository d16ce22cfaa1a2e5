package com.instabug.ndkcrash

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.Instabug
import com.instabug.library.InstabugState
import com.instabug.library.InstabugStateProvider
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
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

    fun features(json: String) = IBGCoreEventSubscriber.post(IBGSdkCoreEvent.FeaturesFetched(json))

    /** Waits for the plug-in's ordered IO queue, then for the upload executor. */
    fun awaitQueues() {
        await { PoolProvider.postOrderedIOTask("ndk-op-queue", it) }
        await { PoolProvider.getNetworkingSingleThreadExecutor("CRASH").execute(it) }
    }

    private fun await(post: (Runnable) -> Unit) {
        val done = CountDownLatch(1)
        post(Runnable { done.countDown() })
        check(done.await(20, TimeUnit.SECONDS))
    }
}
