/*
 * Encodes TLV items into bytes: each item becomes its tag bytes, then a length field, then its
 * value. A constructed item's value is the recursive encoding of its subitems. The list overload
 * joins items in iteration order, and serializeToTlvHexBuffer puts a two-byte length in front of
 * the whole encoding and returns it as hex.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.toByteArray
import io.mpos.shared.toVariableLengthByteArray
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString

internal class TlvSerializer {

    /**
     * Lengths up to 127 take one byte. Longer lengths take a lead byte with the high bit set,
     * whose low bits count the length bytes that follow. For example, if 300 becomes 01 2C, the
     * field is 82 01 2C.
     */
    private fun serializedLength(length: Int): ByteArray {
        return if (length <= MAX_LENGTH_FOR_7_BITS) {
            byteArrayOf(length.toByte())
        } else {
            val lengthByteArray = length.toVariableLengthByteArray()
            byteArrayOf((0b10000000 or lengthByteArray.size).toByte()) + lengthByteArray
        }
    }

    fun serialize(items: Iterable<TlvItem>): ByteArray {
        var serialized = byteArrayOf()
        for (item in items) {
            serialized += serialize(item)
        }
        return serialized
    }

    fun serialize(item: TlvItem): ByteArray {
        var serialized = byteArrayOf()
        when (item) {
            is TlvPrimitiveItem -> {
                val value = item.value.toBytes()
                serialized += item.tag.value.toBytes()
                serialized += serializedLength(value.size)
                serialized += value
            }
            is TlvConstructedItem -> {
                // Subitems are encoded first so that the length field can carry the byte size of
                // their combined encoding.
                var value = byteArrayOf()
                for (subitem in item.subitems) {
                    value += serialize(subitem)
                }
                serialized += item.tag.value.toBytes()
                serialized += serializedLength(value.size)
                serialized += value
            }
        }

        return serialized
    }

    fun serializeToTlvHexBuffer(items: Iterable<TlvItem>): HexString {
        val serialized = serialize(items).toHexString()
        val length = serialized.length.toByteArray(2).toHexString()

        return hex("$length$serialized")
    }

    companion object {
        const val MAX_LENGTH_FOR_7_BITS = 127
    }
}
