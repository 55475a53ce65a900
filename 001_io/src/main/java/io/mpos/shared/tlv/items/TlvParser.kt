/*
 * Decodes tag-length-value bytes into primitive and constructed items, returning an error result
 * instead of throwing. parse loops over one ByteBuffer cursor: parseNextItem reads a tag, then a
 * length, then assembleItem takes that many bytes and, for constructed tags, recurses into parse
 * on them. Every helper advances the same cursor, so they must run in tag, length, value order.
 * parseAsTlvHexBuffer first checks a leading length field, then parses the rest.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toInt
import io.mpos.shared.tlv.ByteBuffer

class TlvParser {

    fun parse(hexString: HexString): CommonResult<List<TlvItem>, TlvError> = parse(hexString.toBytes())

    fun parse(bytes: ByteArray): CommonResult<List<TlvItem>, TlvError> {
        val tlvItemList = mutableListOf<TlvItem>()

        val byteBuffer = ByteBuffer(bytes)
        //byte buffer starts with junk zeros, skip them in order to start parsing from valid buffer start point
        byteBuffer.skipHeadZeros()

        if (byteBuffer.isEmpty()) {
            return CommonResult.Success(tlvItemList)
        } //there is no point to parse anything further, return empty list

        // Each pass reads one top-level item; the first failure aborts the whole parse and
        // discards items already read.
        while (true) {

            val tlvItemResult = parseNextItem(byteBuffer)
            when (tlvItemResult) {
                is CommonResult.Success -> {
                    tlvItemList.add(tlvItemResult.value)
                    // Zeros are skipped only at the start, so any bytes left here, zeros included,
                    // are read as another item.
                    if (byteBuffer.isEmpty()) {
                        return CommonResult.Success(tlvItemList)
                    }
                }
                is CommonResult.Error -> return tlvItemResult
            }

        }
    }

    private fun parseNextItem(buffer: ByteBuffer): CommonResult<TlvItem, TlvError> {
        val tagCommonResult = parseNextTag(buffer)
        return when (tagCommonResult) {
            is CommonResult.Success -> {
                val tag = tagCommonResult.value
                val lengthCommonResult = parseItemLength(buffer)
                when (lengthCommonResult) {
                    is CommonResult.Success -> assembleItem(buffer, lengthCommonResult.value, tag)
                    is CommonResult.Error -> lengthCommonResult
                }
            }
            is CommonResult.Error -> tagCommonResult
        }

    }

    private fun parseNextTag(buffer: ByteBuffer): CommonResult<TlvTag, TlvError> {
        val largePrimaryTagMask = 0x1F.toByte()
        val tagMask = 0x80.toByte()

        var tagByte = buffer.next() ?: return CommonResult.Error(TlvError("Byte buffer is empty"))
        val tagBuffer = ArrayList<Byte>()
        tagBuffer.add(tagByte)
        // Low five bits all set (0x1F) means more tag bytes follow, each with high bit 0x80 set if
        // yet another follows: 9F 02 gives tag 9F02, 5A gives 5A, 1F 81 01 gives 1F8101.
        if ((tagByte.and(largePrimaryTagMask) == largePrimaryTagMask)) {
            do {
                tagByte = buffer.next() ?: return CommonResult.Error(TlvError("Byte buffer is empty, missing subsequent byte"))
                tagBuffer.add(tagByte)
            } while (tagByte.and(tagMask) == tagMask)
        }
        return CommonResult.Success(TlvTag(tagBuffer.toByteArray().toHexString()))
    }

    private fun assembleItem(buffer: ByteBuffer, length: Int, tag: TlvTag): CommonResult<TlvItem, TlvError> {
        // A length beyond the remaining bytes fails rather than truncating; a zero length gives an
        // empty value or, for a constructed tag, an empty subitem list.
        val itemValue = buffer.next(length) ?: return CommonResult.Error(TlvError("There are not enough bytes in buffer"))

        when (tag.type) {
            TagType.UNKNOWN -> {
                return CommonResult.Error(TlvError("Unknown type of tag, cannot assemble the item"))
            }

            TagType.PRIMITIVE -> {
                return CommonResult.Success(TlvPrimitiveItem(tag, itemValue.toHexString()))
            }

            TagType.CONSTRUCTED -> {
                // The value is parsed as its own buffer, so leading zeros inside it are skipped
                // too, and any malformed subitem fails the parent.
                val subitemsResult = parse(itemValue)
                when (subitemsResult) {
                    is CommonResult.Success -> return CommonResult.Success(TlvConstructedItem(tag, subitemsResult.value))
                    is CommonResult.Error -> return subitemsResult
                }
            }
        }
    }

    private fun parseItemLength(buffer: ByteBuffer): CommonResult<Int, TlvError> {
        val largePrimaryTagMask = 0x80.toByte()
        val lengthByteMask = 0x7F.toByte()

        val lengthByte = buffer.next() ?: return CommonResult.Error(TlvError("TLV Item should have a length byte[s]"))
        // Short form: with the high bit clear the byte is the length itself, 0 to 127, e.g. 0x05
        // gives 5.
        if (lengthByte.and(largePrimaryTagMask) != largePrimaryTagMask) {
            return CommonResult.Success(lengthByte.toInt())
        }
        // Long form: the low seven bits count the big-endian length bytes that follow, so 82 01 00
        // gives 256, and 0x80 alone reads none and gives 0.
        if (lengthByte.and(lengthByteMask) > LENGTH_MAX_INTEGER_BYTES) {
            return CommonResult.Error(TlvError("Length byte exceed $LENGTH_MAX_INTEGER_BYTES bytes valueFrom"))
        }
        val lengthBytesCount = lengthByte.and(lengthByteMask).toInt()
        // Checking every length byte exists up front is what keeps the non-null assertion below
        // from failing.
        if (!buffer.hasMore(lengthBytesCount)) {
            return CommonResult.Error(TlvError("Wrong length byte valueFrom"))
        }
        var lengthInt = 0
        repeat (lengthBytesCount) {
            val lengthSubsequentByte = buffer.next()!!
            // Masking with 0xFF undoes sign extension, so byte 0x81 adds 129, not -127.
            lengthInt = (lengthInt shl 8) or (lengthSubsequentByte.toInt() and 0xFF)
        }
        // With four length bytes a first byte of 0x80 or more reaches the sign bit, e.g. 84 80 00
        // 00 00 turns negative and is rejected.
        if (lengthInt < 0) {
            return CommonResult.Error(TlvError("Wrong length byte valueFrom"))
        }
        return CommonResult.Success(lengthInt)
    }

    fun parseAsTlvHexBuffer(hexString: HexString): CommonResult<List<TlvItem>, TlvError> {
        // Shorter input cannot hold the length field.
        if (hexString.length < 2) {
            return CommonResult.Error(TlvError("HexString is too short to parse as a Tlv hex buffer: $hexString"))
        }

        // the buffer starts with its length field
        val (lengthString, withoutLengthString) = hexString.splitFromStart(2)

        // The rest must have exactly the length this field states, otherwise nothing is parsed.
        val lengthField = lengthString.toBytes().toInt()

        if (withoutLengthString.length != lengthField) {
            val errorMessage = "Length field does not match the measured length: $lengthField != ${withoutLengthString.length}, for hex string: $hexString"
            return CommonResult.Error(TlvError(errorMessage))
        }

        return parse(withoutLengthString.toBytes())
    }

}
