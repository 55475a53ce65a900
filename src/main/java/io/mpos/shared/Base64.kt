/*
 * Encodes bytes as Base64 text over the A–Z, a–z, 0–9, '+', '/' alphabet and decodes it back.
 * Encoding walks the input in 6-bit groups through BitCursor and maps each group to one alphabet
 * character. Decoding reads 4-character blocks, packs them into 24 bits and writes up to three
 * bytes.
 */
package io.mpos.shared

object Base64 {

    private val alphabet: CharArray = (('A'..'Z') + ('a'..'z') + ('0'..'9') + '+' + '/').toCharArray()

    private val pad = arrayOf("", "=", "==", "===")

    fun encode(bytes: ByteArray, padded: Boolean = true): String {
        val n = 4 * ((bytes.size + 2) / 3)
        val out = StringBuilder(n)
        val bitcursor = BitCursor(bytes, 6)
        while (bitcursor.hasNext()) {
            out.append(alphabet[bitcursor.next()])
        }
        // n is the full padded length, so the gap is the pad count; e.g. 1 byte yields 2
        // characters and n=4, so "==" is appended.
        if (padded) out.append(pad[n - out.length])
        return out.toString()
    }

    @Throws(Base64DecodingException::class)
    fun decode(s: String): ByteArray {
        // Output size comes from the unpadded characters; e.g. "QQ==" has 2, giving 12/8 = 1 byte,
        // and the bounds checks below stop writing there.
        val length = s.trimEnd('=').length * 6 / 8
        val out = ByteArray(length)
        var n = 0

        s.chunked(4).forEach { block ->
            val quantum = if (block.length == 4) block else block + pad[4 - block.length]
            val bits =
                (decode(quantum[0]) shl 18) or (decode(quantum[1]) shl 12) or (decode(quantum[2]) shl 6) or decode(
                    quantum[3]
                )
            out[n++] = (bits shr 16 and 0xff).toByte()
            if (n < out.size) out[n++] = (bits shr 8 and 0xff).toByte()
            if (n < out.size) out[n++] = (bits and 0xff).toByte()
        }

        return out
    }

    private fun decode(c: Char): Int {
        return when (c) {
            in 'A'..'Z' -> c - 'A'
            in 'a'..'z' -> c - 'a' + 26
            in '0'..'9' -> c - '0' + 52
            '+' -> 62
            '/' -> 63
            '=' -> 0
            else -> throw Base64DecodingException("Bad character '$c'")
        }
    }
}
