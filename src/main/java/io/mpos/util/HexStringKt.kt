/*
 * Builds hex strings from text, converts them to bytes, and resizes them to a length range by
 * padding or cutting. fitIn chooses between pad and cutPadding, and PaddingStyle picks which end
 * changes.
 */
package io.mpos.util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

const val HEX_CHARS = "0123456789ABCDEF"

val HEX_CHARS_SET: Set<Char> = HEX_CHARS.toSet()

fun hex(string: String): HexString {
    // A null from create throws here instead of propagating.
    return HexString.create(string)!!
}

@JvmName("stringHex")
fun String.hex(): HexString = hex(this)

fun bytes(string: String): ByteArray = hex(string).toBytes()

@JvmName("stringBytes")
fun String.bytes(): ByteArray = bytes(this)

@OptIn(ExperimentalContracts::class)
fun HexString?.isNullOrEmpty(): Boolean {
    contract {
        returns(false) implies (this@isNullOrEmpty != null)
    }
    return this == null || this.isEmpty()
}

fun HexString.fitIn(range: IntRange, padding: Byte, style: PaddingStyle = PaddingStyle.Front): HexString {
    return when {
        range == IntRange.EMPTY -> this
        // With range 2..4, length 6 is cut down to 4 and length 1 is padded up to 2.
        length in range -> this
        length > range.last -> cutPadding(range.last, style)
        else -> pad(range.first, padding, style)
    }
}

fun HexString.pad(newLength: Int, b: Byte, style: PaddingStyle = PaddingStyle.Front): HexString {
    // newLength must be at least length, because a smaller value makes the ByteArray size
    // negative.
    val padding = ByteArray(newLength - length) { b }.toHexString()
    return when (style) {
        PaddingStyle.Front -> padding + this
        PaddingStyle.Back -> this + padding
    }
}

fun HexString.cutPadding(newLength: Int, style: PaddingStyle = PaddingStyle.Front): HexString {
    return when (style) {
        PaddingStyle.Front -> splitFromEnd(newLength).second
        PaddingStyle.Back -> substringUpTo(newLength)
    }
}
