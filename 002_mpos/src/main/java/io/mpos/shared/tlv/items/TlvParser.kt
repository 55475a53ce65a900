/*
 * Decodes tag-length-value bytes into TlvItem trees and reports failures as CommonResult errors
 * instead of throwing. parse skips leading zero bytes, then reads items from one ByteBuffer cursor
 * until it is exhausted. Each item is read as tag, length, value. Constructed values are parsed
 * again by parse into subitems, while primitive values stay as hex.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toInt
import io.mpos.shared.tlv.ByteBuffer

class TlvParser {

    fun parse(hexString: HexString) = parse(hexString.toBytes())

    fun parse(bytes: ByteArray): CommonResult<List<TlvItem>, TlvError> {
        val items = ArrayList<TlvItem>()
        val buffer = ByteBuffer(bytes)
        buffer.skipHeadZeros()
        // Empty or all-zero input yields an empty list, not an error.
        if (buffer.isEmpty()) return CommonResult.Success(items)
        while (true) {
            val itemResult = parseNextItem(buffer)
            when (itemResult) {
                is CommonResult.Success -> {
                    items.add(itemResult.value)
                    // The loop ends only when an item finishes exactly at the buffer end; any
                    // error returns at once and drops the items already parsed.
                    if (buffer.isEmpty()) return CommonResult.Success(items)
                }

                is CommonResult.Error -> return itemResult
            }
        }
    }

    /**
     * Tag, length and value must be read in this order from the shared buffer; the first failure
     * is passed back unchanged.
     */
    private fun parseNextItem(buffer: ByteBuffer): CommonResult<TlvItem, TlvError> {
        return when (val tagResult = parseNextTag(buffer)) {
            is CommonResult.Success -> {
                val tag = tagResult.value
                when (val length = parseItemLength(buffer)) {
                    is CommonResult.Success -> assembleItem(buffer, length.value, tag)
                    is CommonResult.Error -> return length
                }
            }

            is CommonResult.Error -> return tagResult
        }
    }

    /**
     * primary masks:
     * 1100 0000 - class of tag
     * 0010 0000 - the type of tag
     * 0001 1111 - last 5 bits of the tag number
     *
     * subsequent mask:
     * 1XXX XXXX - tag number continuation bit
     */
    private fun parseNextTag(buffer: ByteBuffer): CommonResult<TlvTag, TlvError> {
        val byte = buffer.next() ?: return CommonResult.Error(TlvError("Byte buffer is empty"))
        val tagBytes = mutableListOf<Byte>()
        tagBytes.add(byte)
        // When the low five bits are all set, the tag number continues: further bytes are read
        // while each has its high bit set. Example: 9F 02 gives a two-byte tag, since 0x9F matches
        // 0x1F and 0x02 lacks 0x80.
        if (byte.toInt() and TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT == TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT) {
            do {
                val value = buffer.next()
                    ?: return CommonResult.Error(TlvError("Byte buffer is empty, missing subsequent byte"))
                tagBytes.add(value)
            } while (value.toInt() and TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT == TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT)
        }
        val tagHexString = tagBytes.toByteArray().toHexString()
        return CommonResult.Success(TlvTag(tagHexString))
    }

    private fun assembleItem(buffer: ByteBuffer, length: Int, tag: TlvTag): CommonResult<TlvItem, TlvError> {
        // Value bytes are consumed before the tag type is checked, so the cursor moves even when
        // the type is UNKNOWN.
        val valueBytes = buffer.next(length)
            ?: return CommonResult.Error(TlvError("There are not enough bytes in buffer"))
        return when (tag.type) {
            // Nested content goes through the public parse, so zero bytes at its start are skipped
            // and any nested error fails the whole item.
            TagType.CONSTRUCTED -> when (val subitems = parse(valueBytes)) {
                is CommonResult.Success -> CommonResult.Success(TlvConstructedItem(tag, subitems.value))
                is CommonResult.Error -> return subitems
            }

            TagType.PRIMITIVE -> CommonResult.Success(TlvPrimitiveItem(tag, valueBytes.toHexString()))
            TagType.UNKNOWN -> CommonResult.Error(TlvError("Unknown type of tag, cannot assemble the item"))
        }
    }

    /**
     * first byte
     * 0111 1111 - the mask for checking the length of bytes
     * 1000 0000 - the flag if length is longer than 1 byte
     */
    private fun parseItemLength(buffer: ByteBuffer): CommonResult<Int, TlvError> {
        val byte1 = buffer.next() ?: return CommonResult.Error(TlvError("TLV Item should have a length byte[s]"))

        // if the integer is lesser than 128
        if (byte1.toInt() and LENGTH_CONSTRUCTED_FLAG_MASK == 0) return CommonResult.Success(byte1.toInt())

        // if the integer is not fit in 4 bytes AKA Int
        if (byte1.toInt() and LENGTH_BYTES_MASK > LENGTH_MAX_INTEGER_BYTES) return CommonResult.Error(TlvError("Length byte exceed 4 bytes valueFrom"))

        //for cases when the integer should be held in one to four bytes
        var result = 0
        // The low seven bits give the count of following length bytes, which are read big-endian.
        // Example: 82 01 2C gives count 2 and length (0x01 shl 8) or 0x2C = 300.
        val length = byte1.toInt() and LENGTH_BYTES_MASK
        if (buffer.hasMore(length)) {
            repeat(length) {
                val nextByte = buffer.next()!!
                // Masking with 0xFF stops a byte like 0xC8 from sign-extending to a negative int
                // before it is merged.
                result = (result shl 8) or (nextByte.toInt() and 0xFF)
            }
        } else return CommonResult.Error(TlvError("Wrong length byte valueFrom"))
        return CommonResult.Success(result)
    }

    /**
     * Splits off a leading length field with splitFromStart(2) and decodes it through
     * toBytes().toInt(). The rest is parsed only when its length equals that value.
     */
    fun parseAsTlvHexBuffer(hexString: HexString): CommonResult<List<TlvItem>, TlvError> {
        if (hexString.length < 2) {
            val e = TlvError("HexString is too short to parse as a Tlv hex buffer: $hexString")
            return CommonResult.Error(e)
        }
        val (lengthHexString, tlvHexString) = hexString.splitFromStart(2)
        val length = lengthHexString.toBytes().toInt()
        if (tlvHexString.length != length) {
            val e = TlvError(
                "Length field does not match the measured length: $length != ${tlvHexString.length}, for hex string: $hexString"
            )
            return CommonResult.Error(e)
        }
        return parse(tlvHexString.toBytes())
    }

}
