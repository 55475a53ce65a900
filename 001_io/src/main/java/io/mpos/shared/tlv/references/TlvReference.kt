package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvTag

/**
 * Describes additional information for an EMV tag of a [TlvItem]
 */
internal interface TlvReference {
    /**
     * The Tag for this reference
     */
    val tag: TlvTag

    /**
     * Allowed length of the data of the EMV TLV item.
     */
    val length: TlvDataLength

    /**
     * This is the human-readable label. longDescription returns it unless overridden.
     */
    val shortDescription: String

    val longDescription: String
        get() = shortDescription

    /**
     * Creates a tlv item of the corresponding type
     * @param rawData the data for the item
     * @return the TLV item
     */
    fun tlv(rawData: HexString): TlvItem

    /**
     * Accepts a null collection. The result is null when no item is found.
     */
    fun firstItemIn(items: Iterable<TlvItem>?): TlvItem?


}
