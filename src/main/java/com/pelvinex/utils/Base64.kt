package com.pelvinex.utils

/**
 * Base64 with flag-driven options: standard or URL-safe alphabet, padding, and line wrapping at
 * 76 characters. Built on java.util.Base64.
 */
object Base64 {

    /** Padded, standard alphabet, lines of 76 characters each ended by '\n'. */
    const val DEFAULT = 0

    /** Leaves out the trailing '=' characters. */
    const val NO_PADDING = 1

    /** Writes all output on one line with no line terminator. */
    const val NO_WRAP = 2

    /** Ends lines with "\r\n" instead of "\n"; ignored with NO_WRAP. */
    const val CRLF = 4

    /** Uses '-' and '_' instead of '+' and '/'. */
    const val URL_SAFE = 8

    private const val LINE_LENGTH = 76

    @JvmStatic
    fun encodeToString(input: ByteArray, flags: Int): String {
        var encoder = if (flags and URL_SAFE != 0) java.util.Base64.getUrlEncoder() else java.util.Base64.getEncoder()
        if (flags and NO_PADDING != 0) encoder = encoder.withoutPadding()
        val encoded = encoder.encodeToString(input)
        if (flags and NO_WRAP != 0 || encoded.isEmpty()) return encoded
        val lineEnd = if (flags and CRLF != 0) "\r\n" else "\n"
        return encoded.chunked(LINE_LENGTH).joinToString(separator = lineEnd, postfix = lineEnd)
    }

    @JvmStatic
    fun encode(input: ByteArray, flags: Int): ByteArray = encodeToString(input, flags).toByteArray(Charsets.US_ASCII)

    /**
     * Decodes padded or unpadded input of the alphabet the flags choose. Characters outside that
     * alphabet, such as line breaks and spaces, are skipped.
     *
     * @throws IllegalArgumentException if the input is not valid Base64
     */
    @JvmStatic
    fun decode(str: String, flags: Int): ByteArray {
        val urlSafe = flags and URL_SAFE != 0
        val cleaned = str.filter { c ->
            c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || c == '=' ||
                (if (urlSafe) c == '-' || c == '_' else c == '+' || c == '/')
        }
        val decoder = if (urlSafe) java.util.Base64.getUrlDecoder() else java.util.Base64.getDecoder()
        return decoder.decode(cleaned)
    }

    @JvmStatic
    fun decode(input: ByteArray, flags: Int): ByteArray = decode(String(input, Charsets.US_ASCII), flags)
}
