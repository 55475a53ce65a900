@file:JvmName("TlvParserKt")

package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes

/**
 * Throws IllegalArgumentException with the parser's message instead of returning the error.
 */
fun tlvItems(tlvString: HexString): List<TlvItem> = when (val result = TlvParser().parse(tlvString.toBytes())) {
    is CommonResult.Success -> result.value
    is CommonResult.Error -> throw IllegalArgumentException(result.error.message)
}

/**
 * Returns the first top-level item only; later ones are parsed and dropped, and empty input throws
 * NoSuchElementException.
 */
fun tlvItem(tlvString: HexString) = tlvItems(tlvString).first()

fun tlvItem(tlvString: String) = tlvItem(tlvString.hex())

/**
 * Builds a primitive item directly, with no parsing or tag checks.
 */
fun tlvItem(tag: HexString, value: HexString): TlvItem = TlvPrimitiveItem(TlvTag(tag), value)

fun tlvItem(tag: String, value: HexString) = tlvItem(tag.hex(), value)

fun tlvItem(tag: String, value: String) = tlvItem(tag.hex(), value.hex())

/**
 * TLV Item tag can be primitive or constructed, primitive item has a value in bytes and constructed item holds
 * other items with tag-length-value triads
 */
const val TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT = 0x1F
const val TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT = 0x80
const val LENGTH_CONSTRUCTED_FLAG_MASK = 0x80
const val LENGTH_BYTES_MASK = 0x7F
const val LENGTH_MAX_INTEGER_BYTES = 0x04
