/*
 * Builds a semicolon-separated key:value summary of an accessory's model, software version, OS
 * version and serial number, dropping null values.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryDetails

internal object AccessoryDetailsFormatter {

    /**
     * With only type X and serial S set, the result is "model:X;serialNumber:S;", and with every
     * value null it is just ";".
     */
    fun toDelimitedString(accessoryDetails: AccessoryDetails) =
        linkedMapOf(
            "model" to accessoryDetails.type,
            "softwareVersion" to accessoryDetails.softwareVersion,
            "firmwareVersion" to accessoryDetails.osVersion,
            "serialNumber" to accessoryDetails.serialNumber
        )
            .filterValues { it != null }
            .map { (key, value) -> "$key:$value" }
            .joinToString(separator = ";", postfix = ";")

}
