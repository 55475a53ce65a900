/*
 * Tag class as the top two bits of a TLV tag's first byte.
 */
package io.mpos.tlv.items

import io.mpos.util.toByte as asByte

enum class TagClass(val byte: Byte) {
    UNKNOWN(0xFF.asByte()),
    UNIVERSAL(0x00.asByte()),
    APPLICATION(0x40.asByte()),
    CONTEXT_SPECIFIC(0x80.asByte()),
    PRIVATE(0xC0.asByte())
}
