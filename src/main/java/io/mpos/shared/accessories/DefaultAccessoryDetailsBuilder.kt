package io.mpos.shared.accessories

/**
 * Builds the details as a DefaultAccessoryDetails, which serves both the accessory API and this
 * one.
 */
class DefaultAccessoryDetailsBuilder : AccessoryDetails.Builder {
    override fun build(serialNumber: String, osVersion: String, softwareVersion: String, type: String): AccessoryDetails =
        DefaultAccessoryDetails(serialNumber, osVersion, softwareVersion, type)
}
