/*
 * A leaf TLV item that holds its value as hex; the value defaults to empty and toString is
 * overridden.
 */
package io.mpos.tlv.items

import io.mpos.util.HexString

data class TlvPrimitiveItem(override val tag: TlvTag, val value: HexString = HexString.empty) : TlvItem(tag) {
    constructor(tagString: HexString, value: HexString) : this(TlvTag(tagString), value)
    override fun toString() = "TLVItem(tag=$tag value=$value)"
}
