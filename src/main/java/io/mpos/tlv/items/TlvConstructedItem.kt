/*
 * TLV item whose value is a list of nested items; equality ignores the order of the subitems.
 */
package io.mpos.tlv.items

import io.mpos.util.HexString

data class TlvConstructedItem(
        override val tag: TlvTag,
        val subitems: List<TlvItem> = listOf()) : TlvItem(tag) {

    constructor(tagString: HexString, subitems: List<TlvItem>) : this(TlvTag(tagString), subitems)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TlvConstructedItem) {
            // contentEquals compares subitems as multisets, so [a, b] equals [b, a] but [a, a]
            // does not equal [a, b].
            if (tag == other.tag && subitems.contentEquals(other.subitems)) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        // Summing subitem hashes is order-independent, which keeps hashCode consistent with the
        // order-insensitive equals.
        result = 31 * result + subitems.fold(0) { acc, item -> acc + item.hashCode() }
        return result
    }

    override fun toString(): String {
        return "TLVItem(tag=" + tag + " subitems=" + subitems + ')'
    }
}
