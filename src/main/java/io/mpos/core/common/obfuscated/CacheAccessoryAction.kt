/*
 * Stores a newly connected payment accessory in the coordinator's cache under its serial number,
 * then reports the connection.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

internal class CacheAccessoryAction(
    private val accessory: AbstractPaymentAccessory,
    private val accessoryCoordinator: AccessoryCoordinator,
    private val command: AccessoryCommand.ConnectToAccessory,
) {
    suspend fun run() {
        val serialNumber = accessory.accessoryDetails.serialNumber
        accessoryCoordinator.accessoryCache.putSafe(serialNumber, accessory)
        // The event pairs the caller's clientSideAccessoryId with the serial number, letting the
        // client map its own id to the cache key.
        accessoryCoordinator.sendEvent(AccessoryEvent.AccessoryConnected(command.clientSideAccessoryId, serialNumber))
    }
}
