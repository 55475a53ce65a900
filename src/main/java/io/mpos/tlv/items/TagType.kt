/*
 * Primitive or constructed, per bit 0x20 of a tag's first byte.
 */
package io.mpos.tlv.items

import io.mpos.util.toByte as asByte

enum class TagType(val byte: Byte) {
    UNKNOWN(0xFF.asByte()),
    PRIMITIVE(0x00.asByte()),
    CONSTRUCTED(0x20.asByte())
}
