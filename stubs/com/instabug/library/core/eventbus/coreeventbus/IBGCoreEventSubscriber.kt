// Stands in for the host SDK's core event publisher: delivers each posted event to live subscribers.
package com.instabug.library.core.eventbus.coreeventbus

import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import java.util.concurrent.CopyOnWriteArrayList

object IBGCoreEventSubscriber {

    private val subscribers = CopyOnWriteArrayList<(IBGSdkCoreEvent) -> Unit>()

    @JvmStatic
    fun subscribe(subscriber: (IBGSdkCoreEvent) -> Unit): IBGDisposable {
        subscribers.add(subscriber)
        return IBGDisposable { subscribers.remove(subscriber) }
    }

    /** The host posts an event. */
    @JvmStatic
    fun post(event: IBGSdkCoreEvent) = subscribers.forEach { it(event) }
}
