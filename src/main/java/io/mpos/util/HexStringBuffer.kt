/*
 * Consumes a HexString from the front: each read splits off the requested bytes and keeps the
 * rest, so reads are sequential and remaining empties the buffer.
 */
package io.mpos.util

import kotlin.math.min

internal class HexStringBuffer(private var hexString: HexString) {
    fun isEmpty() = hexString.isEmpty()
    val size: Int
        get() = hexString.length

    fun next(length: Int): HexString {
        val splitted = hexString.splitFromStart(length)
        hexString = splitted.second
        return splitted.first
    }

    fun nextUpTo(length: Int): HexString {
        // Clamps the request to what is left, so a shorter buffer hands back all its remaining
        // bytes.
        return next(min(length, hexString.length))
    }

    fun remaining(): HexString {
        return next(hexString.length)
    }
}
