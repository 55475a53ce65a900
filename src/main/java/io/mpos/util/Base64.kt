/*
 * Converts between bytes and Base64 text in the A–Z, a–z, 0–9, +, / alphabet. encode reads the
 * input through a BitCursor built with width 6 and maps each value to a character. decode rebuilds
 * up to three bytes from each block of four characters.
 */
package io.mpos.util

import io.mpos.shared.BitCursor

internal object Base64 {
    fun encode(bytes: ByteArray, padded: Boolean = true): String {
        // Four characters per started group of three bytes, so 5 bytes give 4 * (7 / 3) = 8.
        val encodedLength = 4 * ((bytes.size + 2) / 3)
        val builder = StringBuilder(encodedLength)
        val sextets = BitCursor(bytes, 6)

        while (sextets.hasNext()) {
            builder.append(ALPHABET[sextets.next()])
        }
        if (padded) {
            // Appends as many '=' as the text falls short of encodedLength, from zero to three.
            builder.append(PADDING[encodedLength - builder.length])
        }
        return builder.toString()
    }

    fun decode(s: String): ByteArray {
        val trimmed = s.trimEnd('=')
        // The output size is counted from the characters before the padding, so "TWE=" leaves 3
        // characters and 3 * 6 / 8 = 2 bytes; the bounds checks below then skip the third byte of
        // that block.
        val size = trimmed.length * 6 / 8
        val bytes = ByteArray(size)
        var i = 0
        s.chunked(4).forEach { block ->
            val padded = if (block.length != 4) {
                // A short last block is filled out with '=', which charToValue reads as zero.
                block + PADDING[4 - block.length]
            } else block
            val bits =
                (charToValue(padded[0]) shl 18) or (charToValue(padded[1]) shl 12) or (charToValue(
                    padded[2]
                ) shl 6) or charToValue(padded[3])
            bytes[i++] = ((bits shr 16) and 0xff).toByte()
            if (i < bytes.size) bytes[i++] = ((bits shr 8) and 0xff).toByte()
            if (i < bytes.size) bytes[i++] = (bits and 0xff).toByte()
        }
        return bytes
    }

    private fun charToValue(c: Char): Int = when (c) {
        in 'A'..'Z' -> c - 'A'
        in 'a'..'z' -> c - 'a' + 26
        in '0'..'9' -> c - '0' + 52
        '+' -> 62
        '/' -> 63
        '=' -> 0
        else -> throw Base64DecodingException("Bad character '$c'")
    }

    private val ALPHABET =
        ('A'..'Z').let { it + ('a'..'z') + ('0'..'9') + '+' + '/' }.toCharArray()

    private val PADDING = arrayOf("", "=", "==", "===")
}
