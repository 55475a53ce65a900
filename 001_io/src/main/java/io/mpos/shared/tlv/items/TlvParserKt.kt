/*
 * Holds tag and length bit masks plus shortcuts that build TLV items from hex text. The parsing
 * shortcuts throw IllegalArgumentException carrying the parser's message where TlvParser returns
 * an error; the value-taking overloads build a primitive item without parsing.
 */
@file:JvmName("TlvParserKt")

package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes

const val TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT = 0x1F
const val TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT = 0x80

const val LENGTH_CONSTRUCTED_FLAG_MASK = 0x80
const val LENGTH_BYTES_MASK = 0x7F
const val LENGTH_MAX_INTEGER_BYTES = 4

fun HexString.tlvItems(): List<TlvItem> {
    val tlvParserCommonResult = TlvParser().parse(this.toBytes())
    when(tlvParserCommonResult) {
        is CommonResult.Success -> return tlvParserCommonResult.value
        is CommonResult.Error -> throw IllegalArgumentException(tlvParserCommonResult.error.message)
    }
}

/**
 * first() throws when the input yields no items, such as only zero bytes.
 */
fun HexString.tlvItem(): TlvItem = this.tlvItems().first()

fun String.tlvItem() = this.hex().tlvItem()

fun HexString.tlvItem(value: HexString): TlvItem = TlvPrimitiveItem(TlvTag(this), value)

fun String.tlvItem(value: HexString) = this.hex().tlvItem(value)

fun String.tlvItem(value: String) = this.hex().tlvItem(value.hex())
