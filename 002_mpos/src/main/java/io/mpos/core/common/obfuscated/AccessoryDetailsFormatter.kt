/*
 * Joins the non-null accessory fields as key:value pairs in fixed order, each ending with ";";
 * with only model and serial set this yields "model:A;serialNumber:B;", and with none yields ";".
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryDetails

object AccessoryDetailsFormatter {
    fun formatDetails(details: AccessoryDetails): String {
        val attributes = linkedMapOf(
            "model" to details.type,
            "softwareVersion" to details.softwareVersion,
            "firmwareVersion" to details.osVersion,
            "serialNumber" to details.serialNumber,
        ).filterValues { it != null }

        return attributes.map {
            "${it.key}:${it.value}"
        }.joinToString(separator = ";", postfix = ";")
    }
}
