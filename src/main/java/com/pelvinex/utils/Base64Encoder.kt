/*
 * Converts byte arrays to and from standard Base64 text. encode turns each value from BitCursor
 * into a character and can pad the result to a multiple of four. decode sizes its output from the
 * unpadded length, rebuilds 24 bits from each four-character chunk and writes only the bytes that
 * fit.
 */
package com.pelvinex.utils

internal object Base64Encoder {

    /**
     * Index n holds the character for value n, from 0 to 63; decode(Char) reverses this mapping.
     */
    private val alphabet = (('A'..'Z') + ('a'..'z') + ('0'..'9') + '+' + '/').toCharArray()

    private val pad = arrayOf("", "=", "==", "===")

    fun encode(bytes: ByteArray, padded: Boolean = true) = bytes.run {

        // Padded length, e.g. 5 bytes → 8 chars.
        val paddedLength = 4 * ((size + 2) / 3)
        StringBuilder(paddedLength).run {

            for (c in BitCursor(bytes, 6))
                append(alphabet[c])

            if (padded)
                // 5 bytes give 7 groups of 6 bits, so pad[1] adds one '='.
                append(pad[paddedLength - length])

            toString()
        }
    }

    fun decode(s: String) = s.run {

        // Byte count from unpadded chars: 7 chars × 6 / 8 = 5 bytes; leftover bits are dropped.
        val bytes = ByteArray(trimEnd('=').length * 6 / 8)
        var at = 0

        for (quad in chunked(4)) {

            // A short last chunk is filled with '=', which decodes to 0, so the shifts below
            // always see four characters; "QQ" becomes "QQ==".
            val q = if (quad.length == 4) quad else quad + pad[4 - quad.length]

            val triple = (decode(q[0]) shl 18) or
                (decode(q[1]) shl 12) or
                (decode(q[2]) shl 6) or
                decode(q[3])

            bytes[at++] = ((triple shr 16) and 255).toByte()
            // Skip bytes that come only from padding.
            if (at < bytes.size)
                bytes[at++] = ((triple shr 8) and 255).toByte()
            if (at < bytes.size)
                bytes[at++] = (triple and 255).toByte()
        }
        bytes
    }

    /**
     * Whitespace and line breaks also throw, so any wrapped input is rejected.
     */
    private tailrec fun decode(c: Char) = when (c) {
        in 'A'..'Z' -> c.code - 'A'.code
        in 'a'..'z' -> 26 + c.code - 'a'.code
        in '0'..'9' -> 52 + c.code - '0'.code
        '+' -> 62
        '/' -> 63
        '=' -> 0
        else -> throw Base64DecodingException("Bad character '$c'")
    }
}
