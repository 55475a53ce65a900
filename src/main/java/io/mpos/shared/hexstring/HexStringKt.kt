/*
 * Top-level helpers for HexString. hex and String.hex build instances and throw
 * IllegalArgumentException on text that create rejects. fitIn chooses between leaving a value
 * unchanged, cutting it with cutPadding and growing it with pad, according to a PaddingStyle.
 */
@file:JvmName("HexStringKt")

package io.mpos.shared.hexstring

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import kotlin.ranges.IntRange

private const val TAG = "HexString"

/**
 * A character's index here is its digit value, which get and toHexString rely on.
 */
public const val HEX_CHARS: String = "0123456789ABCDEF"

public val HEX_CHARS_SET: Set<Char> = HEX_CHARS.toSet()

public fun hex(string: String): HexString {
    return HexString.create(string)
        ?: throw IllegalArgumentException("Unable to create HexString from: '$string'")
}

@JvmName("stringHex")
public fun String.hex(): HexString = hex(this)

public inline fun bytes(string: String): ByteArray {
    return hex(string).toBytes()
}

@ExperimentalContracts
public fun HexString?.isNullOrEmpty(): Boolean {
    contract {
        // Lets the compiler treat the receiver as non-null after a false result.
        returns(false) implies (this@isNullOrEmpty != null)
    }
    return this == null || this.isEmpty
}

public fun HexString.fitIn(range: IntRange, padding: Byte, style: PaddingStyle = PaddingStyle.Front): HexString {
    return when {
        // Any empty range, such as 5..3, equals IntRange.EMPTY and leaves the value unchanged.
        range == IntRange.EMPTY -> this

        range.contains(this.length) -> this

        // For range 2..4, a 6-byte value is cut to 4 bytes, while a 1-byte value falls through and
        // is padded to 2.
        this.length > range.last -> this.cutPadding(range.last, style)

        else -> this.pad(range.start, padding, style)
    }
}

public fun HexString.pad(newLength: Int, b: Byte, style: PaddingStyle = PaddingStyle.Front): HexString {
    // newLength must be at least length, or the array size is negative; "AB".pad(3, 0) with Front
    // gives "0000AB".
    val bytes = ByteArray(newLength - this.length) { b }

    val hexBytes = bytes.toHexString()

    return when (style) {
        PaddingStyle.Front -> hexBytes + this
        PaddingStyle.Back -> this + hexBytes
    }
}

public fun HexString.cutPadding(newLength: Int, style: PaddingStyle = PaddingStyle.Front): HexString {
    return when (style) {
        // Front drops leading bytes and keeps the last newLength; Back keeps the first newLength.
        PaddingStyle.Front -> splitFromEnd(newLength).second
        PaddingStyle.Back -> substringUpTo(newLength)
    }
}
