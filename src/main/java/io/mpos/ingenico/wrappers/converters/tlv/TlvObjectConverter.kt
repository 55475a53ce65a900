package io.mpos.ingenico.wrappers.converters.tlv

import io.mpos.specs.bertlv.TlvObject
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.TlvParser
import io.mpos.tlv.items.serialize

/**
 * Converts between the Ingenico library's TLV items and the SDK's BER-TLV objects through their
 * encoded bytes.
 */
object TlvObjectConverter {
    fun toTlvObjects(items: Iterable<TlvItem>): List<TlvObject> =
        items.map { TlvObject.deserialize(it.serialize()) }

    fun fromTlvObjects(objects: Iterable<TlvObject?>): List<TlvItem> =
        objects.filterNotNull().flatMap { TlvParser().parse(it.serialize()).first.orEmpty() }
}
