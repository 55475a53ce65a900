/*
 * Binds a TLV tag, a value mapper and an allowed data length into a reference that builds and
 * reads items for that tag. Reading starts in firstItemIn, which firstValueIn and firstRawDataIn
 * reuse, and then hands the raw data to mapper.toValue. Building goes through mapper.fromValue and
 * then fitIn, using the length's range and the mapper's padding.
 */
package io.mpos.tlv.references

import io.mpos.tlv.items.TlvConstructedItem
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.TlvTag
import io.mpos.tlv.references.TlvDataLength.Flexible
import io.mpos.util.HexString
import io.mpos.util.fitIn

abstract class AbstractTlvReference<V>(
        override val tag: TlvTag,
        val mapper: TlvMapper<V>,
        override val length: TlvDataLength = Flexible
) : TlvReference {

    override fun tlv(rawData: HexString): TlvPrimitiveItem {
        return TlvPrimitiveItem(tag, rawData)
    }

    override fun firstItemIn(items: Iterable<TlvItem>?): TlvItem? {
        return items?.firstOrNull { it.tag == tag }
    }

    fun tlvFromValue(value: V): TlvPrimitiveItem {
        // Only this builder fits the mapped data to length.range. The tlv method above wraps its
        // raw data exactly as given.
        return TlvPrimitiveItem(tag, mapper.fromValue(value).fitIn(length.range, mapper.padding))
    }

    fun valueFromTlv(tlv: TlvPrimitiveItem): V? {
        return mapper.toValue(tlv.value)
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
