/*
 * Binds a tag to a mapper that converts between raw hex and a typed value, plus an expected
 * length. Building an item passes the mapped hex through fitIn with the length range and the
 * mapper's padding. Lookups return the first item with a matching tag, giving null when it is
 * absent or constructed.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.fitIn
import io.mpos.shared.tlv.items.TlvConstructedItem
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.TlvTag
import io.mpos.shared.tlv.references.TlvDataLength.Flexible

abstract class AbstractTlvReference<V>(
        override val tag: TlvTag,
        val mapper: TlvMapper<V>,
        override val length: TlvDataLength = Flexible
) : TlvReference {
    fun tlvFromValue(value: V): TlvPrimitiveItem {
        return TlvPrimitiveItem(tag, mapper
                .fromValue(value).fitIn(length.range, mapper.padding))
    }

    /**
     * The item's tag is not checked, so any primitive item is decoded with this mapper.
     */
    fun valueFromTlv(tlv: TlvPrimitiveItem): V? {
        return mapper.toValue(tlv.value)
    }

    /**
     * Wraps rawData as it is, bypassing the mapper and the length fitting.
     */
    override fun tlv(rawData: HexString): TlvPrimitiveItem {
        return TlvPrimitiveItem(tag, rawData)
    }

    /**
     * Searches only the top level, so subitems of constructed items are never visited; null input
     * yields null.
     */
    override fun firstItemIn(items: Iterable<TlvItem>?): TlvItem? {
        return items?.find { it.tag == tag }
    }

    fun firstValueIn(items: Iterable<TlvItem>?): V? {
        return when (val item = firstItemIn(items)) {
            is TlvPrimitiveItem -> mapper.toValue(item.value)
            is TlvConstructedItem -> null
            null -> null
        }
    }

    fun firstRawDataIn(items: Iterable<TlvItem>?): HexString? {
        return when (val item = firstItemIn(items)) {
            is TlvPrimitiveItem -> item.value
            is TlvConstructedItem -> null
            null -> null
        }
    }
}
