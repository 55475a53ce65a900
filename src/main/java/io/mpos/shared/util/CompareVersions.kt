/*
 * Compares dot-separated numeric versions part by part, treating missing trailing parts of the
 * first version as zero.
 */
package io.mpos.shared.util

/**
 *   Compares 2 version strings and returns if the first version is greater or equal to the second.
 */
internal fun isVersionGreaterOrEqual(versionA: String, versionB: String): Boolean {
    // Empty input fails with IllegalArgumentException; a non-numeric part later throws
    // NumberFormatException.
    require (versionA.isNotEmpty())
    require (versionB.isNotEmpty())
    val versionAParts = versionA.split('.')
    val versionBParts = versionB.split('.')
    val versionASize = versionAParts.size
    val versionBSize = versionBParts.size
    val minSize = minOf(versionASize, versionBSize)

    // The first differing part decides, e.g. 1.10 vs 1.9 returns true because 10 > 9.
    for (i in 0 until minSize) {
        val a = Integer.parseInt(versionAParts[i])
        val b = Integer.parseInt(versionBParts[i])
        if (a > b) {
            return true
        }
        if (a < b) {
            return false
        }
    }
    if (versionASize != versionBSize) {
        // Only reached when the shared parts are equal; if A is longer this list is empty and the
        // result is true.
        val remainingVersion = versionBParts.drop(versionASize)
        // E.g. 1.2 vs 1.2.0 gives true, while 1.2 vs 1.2.1 gives false.
        if (remainingVersion.any { Integer.parseInt(it) != 0 }) {
            return false
        }
    }
    return true
}
