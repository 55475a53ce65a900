/*
 * Wraps a tag's hex text and lazily takes the first byte's top two bits as its class and bit 0x20
 * as its primitive or constructed type.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import kotlin.experimental.and

data class TlvTag(val value: HexString) {
    private val bytes: ByteArray by lazy {
        value.toBytes()
    }

    val tagClass: TagClass by lazy {
        if (bytes.isEmpty()) TagClass.UNKNOWN else {
            val classValue = bytes[0].and(0b1100_0000.toByte())
            // An empty tag, or a bit pattern that matches no enum entry, yields UNKNOWN instead of
            // failing.
            TagClass.values().firstOrNull { it.byte == classValue } ?: TagClass.UNKNOWN
        }
    }

    val type: TagType by lazy {
        if (bytes.isEmpty()) TagType.UNKNOWN else {
            val typeValue = bytes[0].and(0b0010_0000.toByte())
            TagType.values().firstOrNull { it.byte == typeValue } ?: TagType.UNKNOWN
        }
    }

    override fun toString(): String {
        return "$value"
    }
}
