/*
 * Forward-only cursor over a byte array, used by the TLV parser. Each read advances a private
 * position that never rewinds. Reads return null instead of throwing when too few bytes remain.
 * skipHeadZeros moves past leading 0x00 bytes. remaining, remainingLength and toString read
 * without moving the cursor.
 */
package io.mpos.shared.tlv

import io.mpos.shared.b
import io.mpos.shared.hexstring.toHexString

internal class ByteBuffer(
    @Suppress("CanBePrimaryConstructorProperty")
    private val bytes: ByteArray
) {
    //index of the next byte to read
    private var position: Int = 0

    /**
     * Skips all the so-called "head zeroes" in the buffer
     */
    fun skipHeadZeros() {
        if (bytes.isEmpty()) return
        while (position < bytes.size && bytes[position] == 0x00.b()) {
            position ++
        }
    }

    fun next(): Byte? {
        if (isEmpty()) return null
        return bytes[position++]
    }

    fun isEmpty(): Boolean = position >= bytes.size

    /**
     * This compares against the remaining count, so hasMore(0) is true even on an exhausted
     * buffer.
     */
    fun hasMore(number: Int): Boolean = remainingLength() >= number

    fun next(count: Int): ByteArray? {
        if (!hasMore(count)) return null
        return bytes.sliceArray(position until position+count).also {
            position += count
        }
    }

    fun remaining(): ByteArray = bytes.sliceArray(position until bytes.size)

    fun remainingLength(): Int = bytes.size - position

    override fun toString(): String {
        return "${super.toString()}<${bytes.toHexString()}>"
    }
}
