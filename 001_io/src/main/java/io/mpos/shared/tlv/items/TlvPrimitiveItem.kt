/*
 * Models a TLV item carrying a raw hex value, compared by tag and value; hashCode combines the
 * same two fields, keeping it consistent with equals.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

/**
 * The value defaults to an empty HexString for tags without content.
 */
data class TlvPrimitiveItem(override val tag: TlvTag, val value: HexString = HexString.empty) : TlvItem(tag) {

    constructor(tagString: HexString, value: HexString): this(TlvTag(tagString), value)

    override fun toString(): String {
        return "TLVItem(tag=$tag value=$value)"
    }

    override fun hashCode(): Int {
        return tag.hashCode() * 31 + value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TlvPrimitiveItem) return false
        if (tag != other.tag) return false
        if (value != other.value) return false

        return true
    }
}
