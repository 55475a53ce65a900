package io.mpos.accessories.ingenico.modules

// Splits the array into consecutive chunks of at most [size] bytes.
internal fun ByteArray.chunked(size: Int): Sequence<ByteArray> = sequence {
    // For example, 10 bytes with size 4 gives 4, 4, 2.
    for (start in 0 until this@chunked.size step size) {
        yield(this@chunked.sliceArray(start until (start + size).coerceAtMost(this@chunked.size)))
    }
}
