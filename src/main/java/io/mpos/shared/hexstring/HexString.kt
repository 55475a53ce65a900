/*
 * Immutable hex-encoded byte sequence. The companion factory validates and normalizes text into
 * str (uppercased, with a leading 0X and all spaces removed), while orig keeps the raw input for
 * display. Every byte operation maps byte index i to the character pair at 2i and 2i+1, so slices,
 * splits and joins are built from str and are themselves HexStrings. Equality and hashing use only
 * the normalized text. Length adjustment delegates to the pad and cutPadding extensions, and
 * validate logs a warning before it pads or cuts.
 */
package io.mpos.shared.hexstring

import io.mpos.logger.logError
import io.mpos.logger.logWarn

/**
 * The constructor is private, so every str has either passed normalizedString or been built from
 * another instance's str; internally built slices have orig equal to str.
 */
class HexString private constructor(private val str: String, private val orig: String = str) :
    Iterable<Byte> {

    override fun iterator(): Iterator<Byte> = ByteIterator()

    /**
     * Byte count; str always has even length, so "0A0B" gives 2.
     */
    val length: Int = str.length / 2

    /**
     * Relies on str holding only uppercase HEX_CHARS: "A5" gives (10 shl 4) or 5 = 0xA5, which
     * toByte turns into -91.
     */
    operator fun get(index: Int): Byte =
        ((HEX_CHARS.indexOf(str[index * 2]) shl 4) or HEX_CHARS.indexOf(str[index * 2 + 1])).toByte()

    /**
     * The range is in bytes with an inclusive end, so 1..2 on "0A0B0C" takes characters 2 until 6
     * and returns "0B0C"; an out-of-bounds range throws from String.substring.
     */
    fun substring(range: IntRange): HexString =
        HexString(str.substring(range.start * 2, (range.endInclusive + 1) * 2))

    fun substringFrom(index: Int): HexString = substring(index..<this.length)

    fun substringUpTo(index: Int): HexString = substring(0..<index)

    fun splitFromStart(leftSideLength: Int): Pair<HexString, HexString> {
        return Pair(
            this.substringUpTo(leftSideLength),
            this.substringFrom(leftSideLength)
        )
    }

    /**
     * Splits so that the right part holds the last rightSideLength bytes.
     */
    fun splitFromEnd(rightSideLength: Int): Pair<HexString, HexString> {
        return splitFromStart(this.length - rightSideLength)
    }

    fun splitOnFirst(delimiter: HexString): Pair<HexString, HexString>? {
        // Stepping by two tries matches only at byte boundaries, so in "1A2B" the delimiter "A2"
        // starting at character 1 is not found; an empty delimiter matches at 0 and yields an
        // empty left side.
        for (i in str.indices step 2) {
            if (str.startsWith(delimiter.str, i)) {
                return Pair(
                    HexString(str.substring(0, i)),
                    HexString(
                        str.substring(i + delimiter.str.length)
                    )
                )
            }
        }
        // Null means the delimiter never occurs at a byte boundary.
        return null
    }

    override fun toString(): String =
        str

    /**
     * Returns the text as passed to create, before uppercasing and before 0X and spaces are
     * removed.
     */
    fun toPrettyString(): String =
        orig

    fun stringAdjustedToLength(
        length: Int,
        padByte: Byte = 0,
        paddingStyle: PaddingStyle = PaddingStyle.Front
    ) =
        when {
            // The default Front style keeps the last length bytes, so "010203" cut to 2 gives
            // "0203"; when padding, Front prepends padByte.
            this.length > length -> this.cutPadding(length, paddingStyle)
            this.length < length -> this.pad(length, padByte, paddingStyle)
            else -> this
        }

    fun validate(minLength: Int, maxLength: Int): HexString {
        val currentLength = this.length
        // An inverted range is only logged and the checks below still run, so a short value is
        // padded up to minLength first.
        if (minLength > maxLength) {
            logWarn(
                TAG, "minLength is larger than maxLength: $minLength > $maxLength"
            )
        }
        return when {
            currentLength < minLength -> {
                logWarn(
                    TAG,
                    "Length is below minLength and will be padded: $currentLength < $minLength, original: $str"
                )
                stringAdjustedToLength(minLength)
            }

            currentLength > maxLength -> {
                logWarn(
                    TAG,
                    "Length exceeds maxLength and will be cut: $currentLength > $maxLength, original: $str"
                )
                stringAdjustedToLength(maxLength)
            }

            else -> {
                this
            }
        }
    }

    fun validate(exactLength: Int): HexString {
        val currentLength = length
        if (currentLength != exactLength) {
            logWarn(
                TAG,
                "Length does not match the required length: $currentLength != $exactLength, original: $str"
            )
        }
        // Always adjusts, so a mismatch is both logged and then padded or cut with the Front
        // defaults.
        return stringAdjustedToLength(exactLength)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Compares only the normalized text, so values created from "0xab" and "AB" are equal
            // even though their orig differs.
            other is HexString -> this.str == other.str
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Base-31 polynomial over the characters of str, which matches equals because both use
        // only str.
        var result = 0
        str.forEach {
            result = result * 31 + it.code
        }
        return result
    }

    val isEmpty: Boolean get() = str.isEmpty()

    operator fun plus(right: HexString): HexString = HexString(str + right.str)

    /**
     * Removes the suffix repeatedly as long as the string ends with it
     */
    fun trimEnd(suffix: HexString): HexString {
        // Needed because every string ends with the empty string, so the loop below would never
        // end.
        if (suffix.isEmpty) {
            return this
        }
        var result = str
        // Both lengths are even, so a matched suffix always starts on a byte boundary; "AA0000"
        // trimmed of "00" becomes "AA".
        while (result.endsWith(suffix.str)) {
            result = result.removeSuffix(suffix.str)
        }
        return hex(result)
    }

    fun startsWith(prefix: HexString): Boolean = str.startsWith(prefix.str)

    /**
     * Declared inner so it reads the enclosing instance's length and get; index advances after
     * each read.
     */
    private inner class ByteIterator : Iterator<Byte> {
        var index: Int = 0

        override fun hasNext(): Boolean {
            return index < length
        }

        override fun next(): Byte {
            return get(index++)
        }
    }

    companion object {

        private const val TAG = "HexString"

        /**
         * Applied after uppercasing: removes a 0X only at the very start, plus every space, so
         * "0x1a 2b" becomes "1A2B".
         */
        private val regexNormalize = "^0X| ".toRegex()

        val empty = hex("")

        fun create(string: String): HexString? {
            return normalizedString(string)?.let { HexString(it, string) }
        }

        /**
         * Encodes the text as UTF-8 bytes and hex-encodes them, so "AB" gives "4142".
         */
        fun fromAscii(string: String): HexString {
            return string.encodeToByteArray().toHexString()
        }

        private fun normalizedString(str: String): String? {
            val result = str.uppercase().replace(regexNormalize, "")
            var containsInvalidCharacters = false
            // Any character outside HEX_CHARS_SET, such as G or an X that was not stripped as a
            // prefix, marks the input invalid.
            result.forEach {
                if (it !in HEX_CHARS_SET) {
                    containsInvalidCharacters = true
                    return@forEach
                }
            }
            if (containsInvalidCharacters) {
                logError(TAG, "Can't create HexString (Contains invalid characters) '$str'")
                return null
            }
            // Each byte needs two characters, so an odd count such as "ABC" is rejected.
            if (result.length % 2 != 0) {
                logError(TAG, "Can't create HexString (Length is odd) '$str'")
                return null
            }
            return result
        }
    }
}
