/*
 * Decodes BER-TLV style bytes into a list of TlvItem, reading each item as tag, then length, then
 * value. parse loops over one ByteBuffer. parseItem, parseTag, parseLength and buildItem all
 * advance that buffer in that order, so each step starts where the previous one stopped. A
 * constructed value's bytes are passed back to parse, which nests the items recursively. Each
 * method returns a Pair of result and error, and one error anywhere discards everything parsed so
 * far.
 */
package io.mpos.tlv.items

import io.mpos.tlv.util.ByteBuffer
import io.mpos.util.HexString
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.toInt

class TlvParser {

    fun parse(hexString: HexString): Pair<List<TlvItem>?, TlvError?> {
        return parse(hexString.toBytes())
    }

    /**
     * An input that the buffer reports empty after skipHeadZeros gives an empty list with no
     * error, not a failure.
     */
    fun parse(bytes: ByteArray): Pair<List<TlvItem>?, TlvError?> {
        val result = mutableListOf<TlvItem>()
        val buffer = ByteBuffer(bytes)

        buffer.skipHeadZeros()

        if (buffer.isEmpty()) return Pair(result, null)
        do {
            val (item, error) = parseItem(buffer)
            // Parsing stops at the first failing item and returns its error with a null list, so a
            // caller never gets a partial result.
            if (error != null || item == null)
                return Pair(null, error)


            result.add(item)

        } while (!buffer.isEmpty())

        return Pair(result, null)
    }

    private fun parseItem(buffer: ByteBuffer): Pair<TlvItem?, TlvError?> {
        val (tag, tagError) = parseTag(buffer)
        if (tagError != null) return Pair(null, tagError)

        val (length, legnthError) = parseLength(buffer)
        if (legnthError != null) return Pair(null, legnthError)

        // The !! hold because parseTag and parseLength each return a non-null value whenever they
        // return no error.
        return buildItem(buffer, length!!, tag!!)
    }

    private fun parseTag(buffer: ByteBuffer): Pair<TlvTag?, TlvError?> {
        if (buffer.isEmpty()) return Pair(null, TlvError("Byte buffer is empty"))

        val first = buffer.next()!!

        val tagString = mutableListOf<Byte>()
        tagString.add(first)

        // If the first byte's low five bits are all set (0x1F), more tag bytes follow, and each
        // further byte continues the tag while its top bit 0x80 is set. For 9F 02, 9F masks to
        // 0x1F and 02 has no top bit, so the tag is "9F02".
        if (first.toInt() and TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT == TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT) {
            do {
                if (buffer.isEmpty()) return Pair(null, TlvError("Byte buffer is empty, missing subsequent byte"))

                val next = buffer.next()!!
                tagString.add(next)
            } while (next.toInt() and TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT == TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT)
        }

        return Pair(TlvTag(tagString.toByteArray().toHexString()), null)
    }

    private fun buildItem(buffer: ByteBuffer, length: Int, tag: TlvTag): Pair<TlvItem?, TlvError?> {
        // The declared length is checked against the remaining bytes before they are taken, so a
        // length longer than the input becomes an error rather than a short value.
        if (!buffer.hasMore(length)) return Pair(null, TlvError("There are not enough bytes in buffer"))

        val bytes = buffer.next(length)!!

        return when (tag.type) {
            TagType.UNKNOWN -> {
                Pair(null, TlvError("Unknown type of tag, cannot assemble the item"))
            }
            TagType.PRIMITIVE -> {
                Pair(TlvPrimitiveItem(tag, bytes.toHexString()), null)
            }
            TagType.CONSTRUCTED -> {
                // The value bytes are parsed as a fresh sequence of items, and a zero-length
                // constructed value yields an empty subitem list.
                val (sub, error) = parse(bytes)
                when {
                    error != null -> Pair(null, error)
                    sub == null -> Pair(null, TlvError("No TLV items received"))
                    else -> Pair(TlvConstructedItem(tag, sub), null)
                }
            }
        }
    }

    private fun parseLength(buffer: ByteBuffer): Pair<Int?, TlvError?> {
        if (buffer.isEmpty()) return Pair(null, TlvError("TLV Item should have a length byte[s]"))

        val byteValue = buffer.next()!!

        // In the short form, bit 0x80 is clear and the byte itself is the length, from 0 to 127.
        if (byteValue.toInt() and LENGTH_CONSTRUCTED_FLAG_MASK == 0)
            return Pair(byteValue.toInt(), null)

        // variable length
        if (byteValue.toInt() and LENGTH_BYTES_MASK > LENGTH_MAX_INTEGER_BYTES)
            return Pair(null, TlvError("Length byte exceed 4 bytes valueFrom"))

        // In the long form, the low seven bits count the length bytes that follow, which are read
        // big-endian: 82 01 00 gives a count of 2 and a length of 256.
        val lengthBytesCount = byteValue.toInt() and LENGTH_BYTES_MASK
        if (!buffer.hasMore(lengthBytesCount)) return Pair(null, TlvError("Wrong length byte valueFrom"))

        var calculatedValue = 0
        repeat(lengthBytesCount) { calculatedValue = (calculatedValue shl 8) or (buffer.next()!!.toInt() and 0xFF) }

        return Pair(calculatedValue, null)
    }

    fun parseAsTlvHexBuffer(hexString: HexString): Pair<List<TlvItem>?, TlvError?> {
        if (hexString.length < 2) return Pair(
            null,
            TlvError("HexString is too short to parse as a Tlv hex buffer: $hexString")
        )

        val (length, subString) = hexString.splitFromStart(2)
        // The leading part split off here is read as an Int and must equal the HexString length of
        // the rest, which is what serializeToTlvHexBuffer writes in front.
        val checkLength = length.toBytes().toInt()
        if (subString.length != checkLength) return Pair(
            null,
            TlvError(
                "Length field does not match the measured length: " +
                        "$checkLength != ${subString.length}, " +
                        "for hex string: $hexString"
            )
        )

        return parse(subString.toBytes())
    }
}
