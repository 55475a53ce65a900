/*
 * Wraps a byte array with a forward-only read cursor for the TLV parser; reads return null rather
 * than throwing when too few bytes remain.
 */
package io.mpos.shared.tlv

import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.b as toByte

internal class ByteBuffer(private val bytes: ByteArray) {
    private var position: Int = 0

    fun skipHeadZeros() {
        if (bytes.isEmpty()) {
            return
        }
        // Stops at the first nonzero byte or the end, so an all-zero array leaves the buffer
        // empty.
        while (position < bytes.size && bytes[position] == toByte(0)) position++
    }

    fun next(): Byte? {
        return if (isEmpty()) null
        else bytes[position++]
    }

    fun isEmpty(): Boolean {
        return position >= bytes.size
    }

    fun hasMore(number: Int): Boolean {
        return remainingLength() >= number
    }

    fun next(count: Int): ByteArray? {
        // A negative count is refused, and a failed read leaves the cursor where it was.
        return if (count < 0 || !hasMore(count)) null
        else {
            val start = position
            position += count
            bytes.sliceArray(start until position)
        }
    }

    fun remaining(): ByteArray {
        return bytes.sliceArray(position until bytes.size)
    }

    fun remainingLength(): Int {
        return bytes.size - position
    }

    override fun toString(): String {
        return super.toString() + "<${bytes.toHexString()}>"
    }
}
