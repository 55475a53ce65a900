/*
 * Holds bytes as normalized hex text, two characters per byte, along with the text the value was
 * created from. Values come from create, which sanitizes the input and returns null when it is not
 * usable hex. The slicing and joining methods rebuild their results through create or toHexString.
 * Equality, hashing, toString and serialization use only the normalized text, while toPrettyString
 * returns the original. The companion is also the kotlinx serializer: it writes the normalized
 * text and reads it back through create.
 */
package io.mpos.util

import io.ktor.utils.io.charsets.encodeToByteArray
import io.mpos.platform.logging.kLog
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = HexString.Companion::class)
data class HexString private constructor(private val str: String, private val orig: String) : Iterable<Byte> {

    /**
     * Counted in bytes, not characters.
     */
    val length = str.length / 2

    override fun iterator(): Iterator<Byte> {
        return ByteIterator()
    }

    fun get(index: Int): Byte {
        // The byte index is doubled to reach its two characters, so byte 1 of "0AFF" is built from
        // 'F' and 'F'.
        val nibbleOne = "0123456789ABCDEF".indexOf(str[index * 2])
        val nibbleTwo = "0123456789ABCDEF".indexOf(str[1 + index * 2])
        return ((nibbleOne shl 4) or nibbleTwo).toByte()
    }

    fun substring(range: IntRange): HexString {
        // The range is in bytes and inclusive, so 1..2 of "00AABB" takes characters 2 to 5,
        // "AABB".
        val substr = str.substring(range.first * 2, (range.last + 1) * 2)
        return substr.toHexString()!!
    }

    fun substringFrom(index: Int): HexString {
        return substring(index until length)
    }

    fun substringUpTo(index: Int): HexString {
        return substring(0 until index)
    }

    fun splitFromStart(leftSideLength: Int): Pair<HexString, HexString> {
        return Pair(substringUpTo(leftSideLength), substringFrom(leftSideLength))
    }

    fun splitFromEnd(rightSideLength: Int): Pair<HexString, HexString> {
        return splitFromStart(length - rightSideLength)
    }

    fun splitOnFirst(delimiter: HexString): Pair<HexString, HexString>? {
        // Stepping by two tests only byte boundaries, so "0AB0" does not match "AB" at character
        // 1.
        for (i in str.indices step 2) {
            if (str.startsWith(delimiter.str, i)) {
                val before = str.substring(0, i).toHexString()!!
                val after = str.substring(i + delimiter.str.length).toHexString()!!
                return Pair(before, after)
            }
        }
        return null
    }

    override fun toString(): String {
        return str
    }

    fun toPrettyString(): String {
        return orig
    }

    /**
     * Longer values go to cutPadding and shorter ones to pad, both with the same paddingStyle; an
     * equal length returns this instance.
     */
    fun stringAdjustedToLength(length: Int, padByte: Byte = 0x0, paddingStyle: PaddingStyle = PaddingStyle.Front): HexString {
        return when {
            this.length > length -> {
                this.cutPadding(length, paddingStyle)
            }
            this.length < length -> {
                this.pad(length, padByte, paddingStyle)
            }
            else -> {
                this
            }
        }
    }

    fun validate(minLength: Int, maxLength: Int): HexString {
        if (minLength > maxLength) {
            kLog.warn(TAG, "minLength is larger than maxLength: $minLength > $maxLength")
        }
        // A short value is padded using the defaults of stringAdjustedToLength, padByte 0 and
        // PaddingStyle.Front, and a long one is cut to maxLength; both cases only log a warning.
        return if (this.length < minLength) {
            kLog.warn(TAG, "Length is below minLength and will be padded: ${this.length} < $minLength, original: $str")
            stringAdjustedToLength(minLength)
        } else if (this.length > maxLength) {
            kLog.warn(TAG, "Length exceeds maxLength and will be cut: ${this.length} > $maxLength, original: $str")
            stringAdjustedToLength(maxLength)
        } else {
            this
        }
    }

    fun validate(exactLength: Int): HexString {
        if (this.length != exactLength) {
            kLog.warn(TAG, "Length does not match the required length: ${this.length} != $exactLength, original: $str")
        }
        // The adjustment runs even when the length matches, and stringAdjustedToLength then
        // returns this unchanged.
        return stringAdjustedToLength(exactLength)
    }

    override fun equals(other: Any?): Boolean {
        // Only the normalized text counts, so "0x0a" and "0A" are equal although their orig texts
        // differ.
        return this === other || (other is HexString && str == other.str)
    }

    override fun hashCode(): Int {
        return str.hashCode()
    }

    fun isEmpty() = str.isEmpty()

    operator fun plus(right: HexString): HexString = create(str + right.str)!!

    fun trimEnd(suffix: HexString): HexString {
        if(suffix.isEmpty()) return this

        var trimmed = str
        val suffixHex = suffix.str
        // Removes the suffix repeatedly, so trimming "AA0000" by "00" gives "AA".
        while(trimmed.endsWith(suffixHex)) {
            trimmed = trimmed.removeSuffix(suffixHex)
        }
        return hex(trimmed)
    }

    fun startsWith(prefix: HexString) = str.startsWith(prefix.str)

    /**
     * Walks the bytes by index through get, yielding length bytes.
     */
    private inner class ByteIterator : Iterator<Byte> {
        var index = 0

        override fun hasNext(): Boolean {
            return index < length
        }

        override fun next(): Byte {
            return get(index++)
        }
    }

    @Serializer(forClass = HexString::class)
    companion object : KSerializer<HexString> {
        const val TAG = "HexString"

        /**
         * After uppercasing, this removes a leading "0X" and every space anywhere, so "0x0a 1b"
         * becomes "0A1B".
         */
        private val PREFIX_REGEX = Regex("^0X| ")
        private val EMPTY = hex("")

        val empty: HexString
            get() = EMPTY

        fun create(string: String): HexString? {
            return sanitize(string)?.let {
                HexString(it, string)
            }
        }

        fun fromAscii(string: String): HexString {
            // The text is encoded as UTF-8, so a non-ASCII character takes more than one byte.
            return Charsets.UTF_8.newEncoder().encodeToByteArray(string, 0, string.length).toHexString()
        }

        private fun sanitize(string: String): String? {
            return string
                .uppercase()
                .replace(PREFIX_REGEX, "")
                .run {
                    // These returns leave sanitize itself, because run, firstOrNull and let are
                    // inline; one character outside HEX_CHARS_SET rejects the whole input.
                    firstOrNull { it !in HEX_CHARS_SET }?.let {
                        kLog.error(TAG, "Can't create HexString (Contains invalid characters) '$string'")
                        return null
                    }
                    // An odd count such as "ABC" cannot be split into whole bytes.
                    if (length % 2 != 0) {
                        kLog.error(TAG, "Can't create HexString (Length is odd) '$string'")
                        return null
                    }
                    this
                }
        }

        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("HexString", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): HexString {
            val string = decoder.decodeString()
            // Unparsable input does not fail deserialization; it is logged and yields the empty
            // value.
            return create(string) ?: empty.also {
                kLog.error(TAG, "Can't parse string: '$string'")
            }
        }

        override fun serialize(encoder: Encoder, value: HexString) {
            encoder.encodeString(value.toString())
        }
    }
}
