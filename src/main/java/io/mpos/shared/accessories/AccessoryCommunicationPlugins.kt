/*
 * Keeps a process-wide set of CommunicationListener instances that observe accessory connects,
 * disconnects, sent commands and received responses. The set is a synchronized hash set, so
 * registering an equal listener twice keeps one entry and no order is kept. getListeners hands out
 * a copy of the members.
 */
package io.mpos.shared.accessories

import io.mpos.accessories.Accessory
import io.mpos.logger.logDebug

import java.util.Collections
import java.util.HashSet

object AccessoryCommunicationPlugins {

    private val tag = "AccessoryCommunicationPlugins"

    interface CommunicationListener {
        fun onConnect(accessory: Accessory)
        fun onDisconnected(accessory: Accessory)
        fun onCommandSent(accessory: Accessory, data: ByteArray)
        fun onResponseReceived(accessory: Accessory, data: ByteArray)
    }

    private val listeners = Collections.synchronizedSet<CommunicationListener>(HashSet())

    fun registerListener(communicationListener: CommunicationListener) {
        logDebug(tag, "Register communication listener $communicationListener")
        listeners.add(communicationListener)
    }

    fun unregisterListener(communicationListener: CommunicationListener) {
        logDebug(tag, "Unregister communication listener $communicationListener")
        listeners.remove(communicationListener)
    }

    @JvmStatic
    fun getListeners(): List<CommunicationListener> {
        // The result is a new list, so later register or unregister calls do not change what the
        // caller iterates.
        return listeners.toList()
    }
}
