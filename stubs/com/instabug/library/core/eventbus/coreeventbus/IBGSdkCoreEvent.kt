// Stands in for the host SDK's core events (only those the plug-in handles).
package com.instabug.library.core.eventbus.coreeventbus

sealed class IBGSdkCoreEvent {

    object NetworkActivated : IBGSdkCoreEvent()

    /** The backend's feature flags, as the JSON text it sent. */
    class FeaturesFetched(val response: String?) : IBGSdkCoreEvent()

    sealed class Features : IBGSdkCoreEvent() {
        object Updated : Features()
    }
}
