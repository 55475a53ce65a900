package io.mpos.shared

import kotlin.math.sign

/**
 * A BitCursor can be used to [shift] the bits of a [ByteArray] and [mask] the right-most bits,
 * consecutively. Each semantically distinct portion of the input can be read with [next] to return
 * them as an [Int].
 *
 * @param bytes the iterated bits.
 * @param bits the number of bits read in each iteration.
 */
internal class BitCursor(private val bytes: ByteArray, private val bits: Int) : Iterator<Int> {

    private var n = 0
    private val mask = (1 shl bits) - 1

    override fun hasNext() = n < bytes.size * 8

    override fun next(): Int {
        // Negative when the field runs into the next byte, e.g. bits 6 and n 6 give i = -4.
        val i = (n + 8) / 8 * 8 - (n + bits)
        val s = shift(bytes[n / 8].toInt() and 0xff, i)
        // Past the last byte the missing bits read as zero.
        val next = if (i < 0 && n / 8 + 1 < bytes.size) shift(bytes[n / 8 + 1].toInt() and 0xff, i + 8)
        else 0
        n += bits
        // Evaluated as (s or next) and mask, keeping only the low bits.
        return s or next and mask
    }

    private fun shift(value: Int, count: Int): Int {
        return when (count.sign) {
            -1 -> value shl -count
            0 -> value
            1 -> value shr count
            else -> Int.MIN_VALUE
        }
    }
}
