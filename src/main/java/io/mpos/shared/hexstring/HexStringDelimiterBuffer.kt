/*
 * Tokenizes a HexString on a delimiter. Each next call returns the bytes before the first
 * byte-aligned match and keeps the rest, until nothing remains.
 */
package io.mpos.shared.hexstring

class HexStringDelimiterBuffer(hexString: HexString, private val delimiter: HexString) {
    private var currentString: HexString = hexString

    fun next(): HexString? {
        if (currentString.isEmpty) {
            return null
        }

        // Without a match, the whole remainder is the last token; "AA0000BB" split on "00" yields
        // "AA", an empty token, "BB", then null.
        val split = currentString.splitOnFirst(delimiter) ?: Pair(currentString, hex(""))
        val (left, right) = split
        currentString = right
        return left
    }
}
