/*
 * Reads a byte array as consecutive big-endian groups of `bits` bits, returned as ints through the
 * Iterator interface. Each next() moves the shared bitOffset forward, so groups come out strictly
 * in order. A last group that runs past the array is filled with zero low bits.
 */
package com.pelvinex.utils

import kotlin.math.sign

internal class BitCursor(
    private val bytes: ByteArray,
    private val bits: Int,
) : Iterator<Int> {

    private val mask: Int = (1 shl bits) - 1
    private var bitOffset: Int = 0

    override fun hasNext(): Boolean = bitOffset < bytes.size * 8

    override fun next(): Int {
        // Negative rShift means the group crosses into the next byte: with bits 6 and offset 6,
        // rShift is -4, so byte 0 shifts left 4 and byte 1 shifts right 4.
        val rShift = (bitOffset + 8) / 8 * 8 - (bitOffset + bits)
        var next = shift(bytes[bitOffset / 8].toInt() and 0xFF, rShift)
        if (rShift < 0 && bitOffset / 8 + 1 < bytes.size) {
            next = next or shift(bytes[bitOffset / 8 + 1].toInt() and 0xFF, rShift + 8)
        }
        bitOffset += bits
        return next and mask
    }

    // Positive n shifts right, negative n shifts left
    private fun shift(value: Int, n: Int): Int = when (n.sign) {
        1 -> value shr n
        -1 -> value shl -n
        0 -> value
        else -> Int.MIN_VALUE
    }
}
