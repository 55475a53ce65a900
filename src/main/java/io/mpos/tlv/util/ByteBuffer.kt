/*
 * Reads a byte array front to back through one cursor, position, which both next calls and
 * skipHeadZeros advance. Reading past the end gives null instead of throwing, and remaining copies
 * the rest without moving the cursor.
 */
package io.mpos.tlv.util

import io.mpos.util.toByte as intToByte
import io.mpos.util.toHexString

internal class ByteBuffer(private val bytes: ByteArray) {
    private var position = 0

    fun skipHeadZeros() {
        if (bytes.isEmpty()) {
            return
        }
        while (position < bytes.size && bytes[position] == 0.intToByte()) {
            position++
        }
    }
    operator fun next(): Byte? = if (isEmpty()) null else bytes[position++]
    fun isEmpty() = position >= bytes.size
    fun hasMore(number: Int) = remainingLength() >= number
    fun next(count: Int): ByteArray? {
        if (!hasMore(count)) return null
        // The also call sets position to the end of the slice only after the range is built, so
        // next(2) on [1, 2, 3] returns [1, 2] and leaves position at 2.
        return bytes.sliceArray(position until (position + count).also { position = it })
    }

    fun remaining(): ByteArray {
        return bytes.sliceArray(position until bytes.size)
    }

    fun remainingLength(): Int {
        return bytes.size - position
    }

    override fun toString(): String {
        return super.toString() + "<" + bytes.toHexString() + ">"
    }
}
