package io.mpos.tlv.references

import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.TlvTag
import io.mpos.util.HexString

/**
 * An interface of a lookup model for Tlv items, extending tag item with meaningful description and additional behavior
 */
interface TlvReference {

    val tag: TlvTag

    val length: TlvDataLength

    val shortDescription: String

    /**
     * Defaults to shortDescription, so a reference needs only one description.
     */
    val longDescription: String? get() = shortDescription


    /**
     * Produces a Tlv item from the raw data
     *
     * @param rawData The raw data that has the tag and value together
     */
    fun tlv(rawData: HexString): TlvItem
    /**
     * Accepts a null list and may return null, so callers must handle a missing item.
     */
    fun firstItemIn(items: Iterable<TlvItem>?) : TlvItem?

}
