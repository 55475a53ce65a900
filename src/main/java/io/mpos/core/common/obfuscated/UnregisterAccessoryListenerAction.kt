/*
 * Detaches the coordinator's communication listener from the accessory plugins, so it stops
 * receiving accessory callbacks.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.AccessoryCommunicationPlugins

internal class UnregisterAccessoryListenerAction(
    private val accessoryCoordinator: AccessoryCoordinator,
) {
    suspend fun run() {
        AccessoryCommunicationPlugins.unregisterListener(accessoryCoordinator.communicationListener)
    }
}
