/*
 * Holds one primitive TLV element, pairing a tag with its raw hex value, which defaults to empty.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

data class TlvPrimitiveItem(override val tag: TlvTag, val value: HexString = HexString.empty) : TlvItem(tag) {
    constructor(tagString: HexString, value: HexString) : this(TlvTag(tagString), value)

    override fun toString(): String {
        return "TLVItem(tag=$tag value=$value)"
    }
}
