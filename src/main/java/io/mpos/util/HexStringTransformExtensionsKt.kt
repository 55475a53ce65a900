/*
 * Converts hex strings to byte arrays, then derives ASCII text and BCD or plain integers from
 * those bytes.
 */
package io.mpos.util

import io.ktor.utils.io.charsets.MalformedInputException
import io.mpos.platform.logging.kLog

fun String.toHexString(): HexString? {
    return HexString.create(this)
}

fun HexString.toBytes(): ByteArray {
    return ByteArray(length){ get(it) }
}

fun Iterable<HexString>.toBytes(): ByteArray {
    var array = ByteArray(0)
    // Each += builds a new array, so the pieces are joined in iteration order.
    this.forEach { array += it.toBytes() }
    return array
}

fun HexString.toAsciiString(): String {
    return try {
        String(this.toBytes())
    } catch (e: MalformedInputException) {
        kLog.debug("HexString", "Failed to format input '${this.toPrettyString()}' to ASCII: $e")
        "<failed to format HexString as ASCII>"
    }
}

fun HexString.toBCDInt(): Int {
    return toBytes().toBCDInt()
}

fun HexString.toBCDLong(): Long {
    return toBytes().toBCDLong()
}

fun HexString.toInt(): Int {
    return toBytes().toInt()
}
