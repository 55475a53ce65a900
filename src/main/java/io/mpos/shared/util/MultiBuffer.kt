/*
 * Holds a byte sequence spread over equal-length arrays, with `size` as the logical length, so the
 * last array may run past it. `copyOfRange` turns a byte offset into an array index and a
 * position, then copies across array boundaries. `digest` hashes only the logical bytes.
 */
package io.mpos.shared.util

import java.security.MessageDigest

/**
 * This container can hold an arbitrary # of ByteArrays of the same size.
 */
class MultiBuffer(private val buffers: List<ByteArray>, val size: Int) {
    private val bufferSize: Int

    /**
     * `bufferSize` is taken from the first array. An empty list is accepted only when `size` is 0.
     */
    init {
        if (buffers.isNotEmpty()) {
            bufferSize = buffers.first().size
            if (!buffers.all { it.size == bufferSize }) {
                throw IllegalArgumentException("All of the buffers should have the same size")
            }
        } else {
            if (size != 0) {
                throw IllegalArgumentException("buffers are empty, the size must be zero")
            } else {
                bufferSize = 0
            }
        }
    }

    companion object {
        val EMPTY = MultiBuffer(emptyList(), 0)

        @JvmStatic
        fun wrap(bytes: ByteArray) = MultiBuffer(listOf(bytes), bytes.size)
    }

    fun copyOfRange(offset: Int = 0, to: Int = size): ByteArray {
        require(to <= size)

        if (size == 0) {
            return ByteArray(0)
        }

        val resultSizeInBytes = to - offset
        var bytesCopied = 0
        val result = ByteArray(resultSizeInBytes)
        // For example, offset 40000 with `bufferSize` 32768 starts in array 1 at position 7232.
        var currentBuffer = offset / bufferSize
        var sourceArrayOffset = offset % bufferSize
        do {
            val sourceArray = buffers[currentBuffer]
            // Takes the smaller of what is left in this array and what is still needed. Every
            // later array is read from position 0.
            val bytesToCopy = minOf(resultSizeInBytes - bytesCopied, sourceArray.size - sourceArrayOffset)
            sourceArray.copyInto(result, bytesCopied, sourceArrayOffset, sourceArrayOffset + bytesToCopy)
            bytesCopied += bytesToCopy
            sourceArrayOffset = 0
            currentBuffer++
        } while (bytesCopied < resultSizeInBytes)

        return result
    }

    fun digest(digest: MessageDigest): ByteArray {
        // Each array but the last is hashed whole. The last adds only `size` minus the bytes
        // before it, so size 70000 over 32768-byte arrays hashes 4464 bytes of the third.
        buffers.forEachIndexed { i, b -> digest.update(b, 0, if (i < buffers.size - 1) b.size else size - (buffers.size - 1) * bufferSize) }
        return digest.digest()
    }

    fun toByteArray(): ByteArray = copyOfRange()
}
