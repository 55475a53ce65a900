/*
 * Receives each communication callback and ignores it, so connect, disconnect and command or
 * response bytes are dropped unread. Because the class is open, a subclass may override just the
 * events it needs.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.shared.accessories.AccessoryCommunicationPlugins

internal open class NoOpCommunicationListener : AccessoryCommunicationPlugins.CommunicationListener {
    override fun onConnect(accessory: Accessory) {
    }

    override fun onDisconnected(accessory: Accessory) {
    }

    override fun onCommandSent(accessory: Accessory, data: ByteArray) {
    }

    override fun onResponseReceived(accessory: Accessory, data: ByteArray) {
    }
}
