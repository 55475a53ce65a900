/*
 * Turns a hyphen-separated Miura version into integer parts; a part count other than two is only
 * logged, and parsing still goes ahead.
 */
package io.mpos.accessories.miura

import io.mpos.accessories.AccessorySoftwareVersion
import io.mpos.logger.logWarn

class MiuraSoftwareVersion(version: String) : AccessorySoftwareVersion<MiuraSoftwareVersion>(version) {
    override fun getVersionParts(): Array<Int> {
        val versionDivided = version.split("-").toTypedArray()

        if (versionDivided.size != 2) {
            val message = String.format("Miura version (%s) does not have 2 parts.", version)
            logWarn("MiuraAccessorySoftwareVersion", message)
        }

        val lastPart = versionDivided.size - 1
        // Only the last part loses its letters, so "1-25b" yields [1, 25]; letters in an earlier
        // part make toInt throw.
        versionDivided[lastPart] = versionDivided[lastPart].replace("[A-Za-z]".toRegex(), "")

        return Array(versionDivided.size) { versionDivided[it].toInt() }
    }
}
