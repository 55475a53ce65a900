/*
 * Turns byte arrays into uppercase hex, big-endian integers or BCD numbers, and both numeric forms
 * fold the bytes from first to last.
 */
package io.mpos.util

fun ByteArray.toHexString(): HexString {
    val builder = StringBuilder()
    forEach {
        // Masking with 0xF0 before the shift keeps the sign bits of negative bytes out of the high
        // nibble.
        val nibbleOne = (it.toInt() and 0xF0).ushr(4)
        val nibbleTwo = it.toInt() and 0x0F
        builder.append("0123456789ABCDEF"[nibbleOne])
        builder.append("0123456789ABCDEF"[nibbleTwo])
    }
    return builder.toString().toHexString()!!
}

internal fun ByteArray.toInt(): Int {
    return toLong().toInt()
}

internal fun ByteArray.toLong(): Long {
    // Big-endian, so [0x01, 0x02] gives 258; only the last eight bytes survive the shifts.
    return fold(0L) { acc, byte ->
        (acc shl 8) or (byte.toLong() and 0xFF)
    }
}

internal fun ByteArray.toBCDInt(): Int {
    return toBCDLong().toInt()
}

internal fun ByteArray.toBCDLong(): Long {
    // Each nibble counts as one decimal digit, so [0x12, 0x34] gives 1234.
    return toNibbles().fold(0L) { acc, nibble ->
        acc * 10 + nibble
    }
}

// High nibble first, then low nibble, for every byte
private fun ByteArray.toNibbles(): List<Int> {
    return buildList {
        this@toNibbles.forEach {
            add((it.toInt() shr 4) and 0x0F)
            add(it.toInt() and 0x0F)
        }
    }
}
