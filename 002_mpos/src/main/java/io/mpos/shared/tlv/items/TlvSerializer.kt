/*
 * Encodes TLV items as tag bytes, then length bytes, then value bytes. Constructed items are
 * encoded recursively, so their length covers the already-encoded children. The list form
 * concatenates items in iteration order. The hex-buffer form puts a two-byte prefix in front of
 * the hex text.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.toByteArray
import io.mpos.shared.toVariableLengthByteArray
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString

class TlvSerializer {

    companion object {
        const val MAX_LENGTH_FOR_7_BITS = 127
    }


    /**
     * Lengths up to 127 take one byte. Larger lengths start with 0x80 plus the number of length
     * bytes from toVariableLengthByteArray, so if that gives one byte the first byte is 0x81.
     */
    private fun serializedLength(length: Int): ByteArray {
        if (length <= MAX_LENGTH_FOR_7_BITS) {
            return byteArrayOf(length.toByte())
        }

        val lengthBytes: ByteArray = length.toVariableLengthByteArray()
        val length0Byte = (0x80 or lengthBytes.size).toByte()
        return byteArrayOf(length0Byte) + lengthBytes
    }

    fun serialize(items: Iterable<TlvItem>): ByteArray {
        var accu = ByteArray(0)
        items.forEach {
            accu += serialize(it)
        }
        return accu
    }

    fun serialize(item: TlvItem): ByteArray {
        var accu = ByteArray(0)
        when (item) {
            is TlvPrimitiveItem -> {
                val value = item.value.toBytes()
                accu += item.tag.value.toBytes()
                accu += serializedLength(value.size)
                accu += value
            }
            is TlvConstructedItem -> {
                // The children are encoded first, so the length written for this item is their
                // total encoded size.
                var value = ByteArray(0)
                item.subitems.forEach {
                    value += serialize(it)
                }
                accu += item.tag.value.toBytes()
                accu += serializedLength(value.size)
                accu += value
            }
        }
        return accu
    }

    fun serializeToTlvHexBuffer(items: Iterable<TlvItem>): HexString {
        val data = serialize(items).toHexString()
        // The prefix holds the hex text's character count, not its byte count, converted with
        // toByteArray(2).
        return hex("${data.length.toByteArray(2).toHexString()}$data")
    }
}
