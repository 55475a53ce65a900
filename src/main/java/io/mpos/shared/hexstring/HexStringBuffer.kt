/*
 * Reads a HexString from front to back. Each next call returns the requested number of leading
 * bytes and keeps only the rest, so reads follow call order.
 */
package io.mpos.shared.hexstring

class HexStringBuffer(hexString: HexString) {
    private var currentString = hexString

    val isEmpty: Boolean get() = currentString.isEmpty

    val size: Int get() = currentString.length

    /**
     * The length must not exceed size, because the underlying substring throws otherwise.
     */
    fun next(length: Int): HexString {
        val (left, right) = currentString.splitFromStart(length)
        currentString = right
        return left
    }

    fun nextUpTo(length: Int): HexString {
        // Clamps to what is left, so asking for 5 bytes when 3 remain returns 3.
        return next(minOf(length, currentString.length))
    }

    fun remaining(): HexString {
        return next(currentString.length)
    }
}
