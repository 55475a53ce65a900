/*
 * Models a TLV item whose value is a list of nested subitems. Equality compares subitems without
 * regard to order, and the hash sums subitem hashes, so reordered lists hash alike and hashCode
 * stays consistent with equals.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

data class TlvConstructedItem(override val tag: TlvTag, val subitems: List<TlvItem> = emptyList()) : TlvItem(tag) {

    /**
     * Builds the tag from its hex form.
     */
    constructor(tagString: HexString, subitems: List<TlvItem>): this(TlvTag(tagString), subitems)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TlvConstructedItem) return false
        return tag == other.tag
                && subitems contentEquals other.subitems
    }

    override fun hashCode(): Int {
        return 31 * tag.hashCode() + subitems.fold(0) { acc, item -> acc + item.hashCode() }
    }

    override fun toString(): String {
        return "TLVItem(tag=$tag subitems=$subitems)"
    }
}
