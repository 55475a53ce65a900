/*
 * Converts a HexString into raw bytes, and those bytes into text or numbers; each numeric
 * conversion goes through toBytes and then a ByteArray helper.
 */
package io.mpos.shared.hexstring

import io.mpos.logger.logWarn
import java.nio.charset.CharacterCodingException

fun String.toHexString(): HexString? = HexString.create(this)

fun HexString.toBytes(): ByteArray = ByteArray(length) { idx: Int -> get(idx) }

fun Iterable<HexString>.toBytes(): ByteArray = fold(byteArrayOf()) { byteArray: ByteArray, hexString: HexString ->
    byteArray + hexString.toBytes()
}

fun HexString.toAsciiString(): String {
    return try {
        // Invalid byte sequences throw here instead of being replaced, so the caller gets the
        // placeholder text below and a warning is logged.
        toBytes().decodeToString(throwOnInvalidSequence = true)
    } catch (e: CharacterCodingException) {
        val message = "Failed to format input '${toPrettyString()}' to ASCII: $e"
        logWarn("HexString", message)
        "<failed to format HexString as ASCII>"
    }
}

fun HexString.toBCDInt(): Int = toBytes().toBCDInt()

fun HexString.toBCDLong(): Long = toBytes().toBCDLong()

fun HexString.toInt(): Int = toBytes().toInt()
