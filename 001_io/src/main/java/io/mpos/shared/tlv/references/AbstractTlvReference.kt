package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.fitIn
import io.mpos.shared.tlv.items.TlvConstructedItem
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.TlvTag

/**
 * Abstract tlv reference. Primarily used by internal system.
 * Subclassed by [GenericTlvReference]
 */
abstract class AbstractTlvReference<V>(
    override val tag: TlvTag,
    val mapper: TlvMapper<V>,
    override val length: TlvDataLength = TlvDataLength.Flexible
) : TlvReference {

    /**
     * Raw data is used as given, without fitting it to the declared length.
     */
    override fun tlv(rawData: HexString): TlvPrimitiveItem {
        return TlvPrimitiveItem(
            tag = tag,
            value = rawData
        )
    }

    /**
     * Searches top-level items only, not subitems of constructed items. With duplicates the first
     * match wins, and null or empty input gives null.
     */
    override fun firstItemIn(items: Iterable<TlvItem>?): TlvItem? {
        if (items != null) {
            for (item in items) {
                if (item.tag == tag) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Convert value to tlv format for arbitrary value.
     *
     * System internal usage
     */
    fun tlvFromValue(value: V): TlvPrimitiveItem {
        // The mapped value is fitted to the declared length range using the mapper's padding byte.
        return TlvPrimitiveItem(
            tag = tag,
            value = mapper.fromValue(value).fitIn(length.range, mapper.getPadding())
        )
    }

    /**
     * Read value out of tlv
     *
     * System internal usage
     */
    fun valueFromTlv(tlv: TlvPrimitiveItem): V? {
        return mapper.toValue(tlv.value)
    }

    /**
     * Look up first value among items
     *
     * @param items Items
     * @return null when item with tag not found or tlv is not primitive
     *
     * System internal usage
     */
    fun firstValueIn(items: Iterable<TlvItem>?): V? {
        // Only the first matching item is considered. If it is constructed, the result is null
        // even when a later primitive item has the same tag.
        return when (val item = firstItemIn(items)) {
            is TlvPrimitiveItem -> mapper.toValue(item.value)
            is TlvConstructedItem -> null
            else -> null
        }
    }

    /**
     * Look up first raw data among items
     *
     * @param items Items
     * @return null when item with tag not found or tlv is not primitive
     *
     * System internal usage
     */
    fun firstRawDataIn(items: Iterable<TlvItem>?): HexString? {
        return when (val item = firstItemIn(items)) {
            is TlvPrimitiveItem -> item.value
            is TlvConstructedItem -> null
            else -> null
        }
    }
}
