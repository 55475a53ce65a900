/*
 * Encodes TlvItem trees back to bytes as tag, length, value, the inverse of TlvParser. A
 * constructed item serializes its children first, so the length it writes is the size of the
 * children's bytes.
 */
package io.mpos.tlv.items

import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toBytes
import io.mpos.util.toByteArray
import io.mpos.util.toHexString
import io.mpos.util.toVariableLengthByteArray

class TlvSerializer {

    private fun encodeLength(length: Int): ByteArray {
        // Up to 127 the length fits in one byte. Above that, the first byte is 0x80 or'd with the
        // count of length bytes that follow, so two length bytes give 0x82, which parseLength
        // reads back.
        if (length <= 0x7F) return byteArrayOf(length.toByte())

        val lengthBytes = length.toVariableLengthByteArray()
        return byteArrayOf(LENGTH_CONSTRUCTED_FLAG_MASK.or(lengthBytes.size).toByte()) + lengthBytes
    }


    fun serialize(items: Iterable<TlvItem>): ByteArray {
        var result = ByteArray(0)

        for (item in items) {
            result += serialize(item)
        }

        return result
    }

    fun serialize(item: TlvItem): ByteArray {
        var result = ByteArray(0)

        // An item that is neither primitive nor constructed adds no bytes.
        if (item is TlvPrimitiveItem) {
            val value = item.value.toBytes()
            result += item.tag.value.toBytes() + encodeLength(value.size) + value

        } else if (item is TlvConstructedItem) {
            var subitems = ByteArray(0)
            item.subitems.forEach { subitem -> subitems += serialize(subitem) }
            result += item.tag.value.toBytes() + encodeLength(subitems.size) + subitems
        }

        return result
    }

    fun serializeToTlvHexBuffer(items: Iterable<TlvItem>): HexString {
        val subBuffer = serialize(items).toHexString()
        // The prefix is the hex payload's length in two bytes, the value that parseAsTlvHexBuffer
        // checks.
        val length = subBuffer.length.toByteArray(2).toHexString()
        return hex("$length$subBuffer")
    }

}
