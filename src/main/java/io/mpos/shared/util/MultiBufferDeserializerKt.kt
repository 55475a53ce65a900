/*
 * Cuts a byte array into arrays of one fixed length and wraps them as a MultiBuffer whose `size`
 * is the original length.
 */
@file:JvmName("MultiBufferDeserializerKt")

package io.mpos.shared.util

private const val DEFAULT_SINGLE_BUFFER_SIZE = 32768

fun ByteArray.split(singleBufferSize: Int = DEFAULT_SINGLE_BUFFER_SIZE): List<ByteArray> {
    // This is ceiling division: 70000 bytes in 32768-byte arrays gives 3. An empty array gives 0,
    // which ends as `MultiBuffer.EMPTY`.
    val numberOfBuffers = if (size % singleBufferSize == 0) size / singleBufferSize else size / singleBufferSize + 1
    // Each array is newly allocated, so the bytes past the copied data in the last one stay zero.
    val buffers = generateSequence { ByteArray(singleBufferSize) }.take(numberOfBuffers).toList()

    var sourceArrayPosition = 0
    fun remainingBytesInSourceArray() = size - sourceArrayPosition

    for (i in buffers.indices) {
        // The last buffer may only be partially filled
        System.arraycopy(this, sourceArrayPosition, buffers[i], 0, minOf(singleBufferSize, remainingBytesInSourceArray()))
        sourceArrayPosition += singleBufferSize
    }

    return buffers
}

fun List<ByteArray>.toMultiBuffer(size: Int): MultiBuffer = when {
    this.isEmpty() -> MultiBuffer.EMPTY
    // The MultiBuffer constructor runs the same equal-length check again.
    this.all { it.size == this.first().size } -> MultiBuffer(this, size)
    else -> throw IllegalArgumentException("All buffers must be the same size")
}

fun ByteArray.toMultiBuffer(singleBufferSize: Int = DEFAULT_SINGLE_BUFFER_SIZE) = split(singleBufferSize).toMultiBuffer(size)
