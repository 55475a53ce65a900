/*
 * Keeps a thread-safe flag for each accessory saying whether an update is running. Callers set the
 * flag with the start and finish methods and read it through isUpdateOngoing.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.logger.logInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * Used to track if accessory is currently updating.
 */
open class AccessoryUpdateTracker {

    private val ongoingUpdates: ConcurrentHashMap<AccessoryParameters,Boolean> = ConcurrentHashMap()

    fun markUpdateStarted(accessoryParameters: AccessoryParameters) {
        ongoingUpdates[accessoryParameters] = true
    }

    fun markUpdateFinished(accessoryParameters: AccessoryParameters) {
        ongoingUpdates[accessoryParameters] = false
    }

    fun isUpdateOngoing(accessoryParameters: AccessoryParameters): Boolean {
        // Parameters that were never marked give null here, so they count as not updating.
        if (ongoingUpdates[accessoryParameters] == true) {
            logInfo("AccessoryUpdateTracker", "There is ongoing Update Process on this device ${accessoryParameters.accessoryFamily}")
            return true
        }
        return false
    }
}
