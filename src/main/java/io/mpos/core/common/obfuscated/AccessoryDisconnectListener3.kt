/*
 * Reacts to an accessory disconnecting by removing it from the coordinator's accessory cache and
 * then announcing the disconnection, both keyed by its serial number.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import kotlinx.coroutines.launch

internal class AccessoryDisconnectListener3(private val accessoryCoordinator: AccessoryCoordinator) : NoOpCommunicationListener() {
    override fun onDisconnected(accessory: Accessory) {
        // The work runs in the coordinator's scope, so onDisconnected returns before the removal
        // and the event happen.
        accessoryCoordinator.scope.launch {
            val serialNumber = accessory.getAccessoryDetails().getSerialNumber()
            accessoryCoordinator.accessoryCache.removeSafe(serialNumber)
            accessoryCoordinator.sendEvent(AccessoryEvent.AccessoryDisconnected(serialNumber))
        }
    }
}
