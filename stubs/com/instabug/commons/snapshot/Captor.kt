// Stands in for the host SDK's captors: something that records the app's state while started.
package com.instabug.commons.snapshot

interface Captor {
    val id: Int
    fun start()
    fun stop()
    fun force()
}
