/*
 * Relays the result of a disconnect command back to the coordinator, which emits an
 * AccessoryDisconnected event for the accessory named in the command once the operation succeeds.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.communicationmodules.SuccessFailureListener

internal class AccessoryRemovedListener(
    private val accessoryCoordinator: AccessoryCoordinator,
    private val command: AccessoryCommand.DisconnectFromAccessory
) : SuccessFailureListener {
    /**
     * Reports disconnection by the command's accessoryId without touching the accessory cache.
     */
    override fun onSuccess(extraInfo: Any?) {
        // extraInfo is ignored, so the event depends only on the id fixed when the listener was
        // built.
        accessoryCoordinator.sendEvent(AccessoryEvent.AccessoryDisconnected(command.accessoryId))
    }

    override fun onFailure(mposError: MposError?) {
        TODO("Not yet implemented")
    }
}
