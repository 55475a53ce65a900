package io.mpos.tlv.items

import io.mpos.util.HexString
import io.mpos.util.toBytes

/**
 * The class is the top two bits of the first tag byte, e.g. 0x9F gives 0x80.
 */
private const val TAG_CLASS_MASK: Int = 0b11000000

/**
 * Only the 0x20 bit of the first byte decides the type, e.g. 0x9F gives 0 and 0x70 gives 0x20.
 */
private const val TAG_TYPE_MASK: Int = 0b00100000

/**
 * Tlv tag.
 *
 * @property[value] Hexadecimal representation of tlv tag
 */
data class TlvTag(val value: HexString) {

    /**
     * Converted value into byte array
     */
    private val bytes: ByteArray by lazy { value.toBytes() }

    /**
     * Tag class (UNKNOWN when no tag)
     */
    val tagClass: TagClass by lazy {
        if (bytes.isEmpty()) return@lazy TagClass.UNKNOWN
        // Later bytes of multi-byte tags are ignored. A first byte with no matching class gives
        // UNKNOWN.
        TagClass.values().firstOrNull { it.byte == (bytes[0].toInt() and TAG_CLASS_MASK).toByte() } ?: TagClass.UNKNOWN
    }

    /**
     * Tag type (UNKNOWN when no tag)
     */
    val type: TagType by lazy {
        if (bytes.isEmpty()) return@lazy TagType.UNKNOWN
        TagType.values().firstOrNull { it.byte == (bytes[0].toInt() and TAG_TYPE_MASK).toByte() } ?: TagType.UNKNOWN
    }

    override fun toString(): String {
        return value.toString()
    }
}
