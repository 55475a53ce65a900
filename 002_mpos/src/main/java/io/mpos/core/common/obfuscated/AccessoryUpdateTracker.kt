package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.logger.logInfo

import java.util.concurrent.ConcurrentHashMap

open class AccessoryUpdateTracker() {

    /**
     * The map is concurrent, so start, finish and query may come from different threads. Entries
     * are never removed, and a finished accessory stays mapped to false.
     */
    private val ongoingUpdates = ConcurrentHashMap<AccessoryParameters, Boolean>()

    /**
     * Marks update process as started
     */
    fun markUpdateStarted(accessoryParameters: AccessoryParameters) {
        ongoingUpdates[accessoryParameters] = true
    }

    /**
     * Marks update process as finished
     */
    fun markUpdateFinished(accessoryParameters: AccessoryParameters) {
        ongoingUpdates[accessoryParameters] = false
    }

    /**
     * Returns true if given accessory parameters has an ongoing update process
     */
    fun isUpdateOngoing(accessoryParameters: AccessoryParameters): Boolean {
        // A missing key and false both mean no update is ongoing. Only the true case is logged.
        return if (ongoingUpdates[accessoryParameters] == true) {
            logInfo(
                "AccessoryUpdateTracker",
                "There is ongoing Update Process on this device ${accessoryParameters.accessoryFamily}"
            )
            true
        } else {
            false
        }
    }
}
