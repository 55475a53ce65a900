/*
 * TLV item whose value is a list of nested items. Equality requires an equal tag and subitems
 * matched by contentEquals. The hash adds the subitem hashes together, so their order does not
 * affect it.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

data class TlvConstructedItem(
    override val tag: TlvTag,
    val subitems: List<TlvItem> = emptyList()
): TlvItem(tag) {

    constructor(tagString: HexString, subitems: List<TlvItem>) : this(
        tag = TlvTag(tagString),
        subitems = subitems
    )

    // subitems are compared by their content
    override fun equals(other: Any?): Boolean =
        this === other || (other is TlvConstructedItem && tag == other.tag && subitems.contentEquals(other.subitems))

    override fun hashCode(): Int = 31 * tag.hashCode() + subitems.fold(0) { acc, item -> acc + item.hashCode() }

    override fun toString(): String = "TLVItem(tag=$tag subitems=$subitems)"
}
