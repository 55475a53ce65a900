/*
 * Compares dot-separated numeric versions field by field and reports whether versionA is at least
 * versionB.
 */
package io.mpos.shared.util

internal fun isVersionGreaterOrEqual(versionA: String, versionB: String): Boolean {
    require(versionA.isNotEmpty())
    require(versionB.isNotEmpty())
    val split1 = versionA.split('.')
    val split2 = versionB.split('.')
    val minSize = minOf(split1.size, split2.size)
    for (i in 0 until minSize) {
        val version1 = split1[i].toInt()
        val version2 = split2[i].toInt()
        if (version1 > version2) {
            return true
        }
        if (version1 < version2) {
            return false
        }

    }
    // With an equal shared prefix, "1.2" vs "1.2.0" is true and "1.2" vs "1.2.1" is false, while a
    // longer versionA drops nothing and yields true.
    if (split1.size != split2.size) {
        return split2.drop(split1.size).all { it.toInt() == 0 }
    }
    return true
}
