/*
 * Holds the masks that TlvParser and TlvSerializer share for tag and length bytes, plus shortcut
 * builders for items.
 */
@file:JvmName("TlvParserKt")

package io.mpos.tlv.items

import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toBytes

const val TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT = 0x1F
const val TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT = 0x80
const val LENGTH_CONSTRUCTED_FLAG_MASK = 0x80
const val LENGTH_BYTES_MASK = 0x7F
const val LENGTH_MAX_INTEGER_BYTES = 4 //4 bytes will give maximum integer

/**
 * Throws on any parse error, because the list is null then and !! fails; tlvItem then takes the
 * first item and throws on an empty list.
 */
fun tlvItems(tlvString: HexString) = TlvParser().parse(tlvString.toBytes()).first!!

fun tlvItem(tlvString: HexString) = tlvItems(tlvString).first()

fun tlvItem(tlvString: String) = tlvItem(hex(tlvString))

fun tlvItem(tag: HexString, value: HexString): TlvItem = TlvPrimitiveItem(TlvTag(tag), value)

fun tlvItem(tag: String, value: HexString) = tlvItem(hex(tag), value)

fun tlvItem(tag: String, value: String) = tlvItem(hex(tag), hex(value))
