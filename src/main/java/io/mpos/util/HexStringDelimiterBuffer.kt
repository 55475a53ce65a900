/*
 * Hands out the pieces of a hex string one at a time, split on a delimiter, shrinking the stored
 * remainder on each next call.
 */
package io.mpos.util

class HexStringDelimiterBuffer(hexString: HexString, delimiter: HexString) {

    private var remaining: HexString = hexString
    private val delimiter: HexString = delimiter

    fun next(): HexString? {

        if (remaining.isEmpty())
            return null

        // When splitOnFirst yields null, the whole remainder is returned as the final piece.
        val split = remaining.splitOnFirst(delimiter) ?: Pair(remaining, hex(""))
        val head = split.first
        remaining = split.second
        return head
    }
}
