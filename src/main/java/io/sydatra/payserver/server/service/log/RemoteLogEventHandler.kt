@file:JvmName("RemoteLogEventHandler")

package io.sydatra.payserver.server.service.log

/**
 * Dispatch an event to the [RemoteLog] instance.
 * If not initialized, nothing happens!
 */
fun RemoteLogEvent.dispatch() {
    // Reads the handler at call time, so a later initRemoteLog takes effect.
    remoteLogEventHandler(this)
}
