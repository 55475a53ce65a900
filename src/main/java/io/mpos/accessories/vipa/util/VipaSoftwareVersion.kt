package io.mpos.accessories.vipa.util

import io.mpos.accessories.AccessorySoftwareVersion

/**
 * A VIPA software version such as "6.6.1.16", compared part by part. Letters are dropped from each
 * part and a missing or empty version counts as 0.
 */
class VipaSoftwareVersion(version: String?) : AccessorySoftwareVersion<VipaSoftwareVersion>(version ?: "") {
    override fun getVersionParts(): Array<Int> {
        return version.split(".")
            .map { it.replace("[^0-9]".toRegex(), "") }
            .map { if (it.isEmpty()) 0 else it.toInt() }
            .toTypedArray()
    }
}
