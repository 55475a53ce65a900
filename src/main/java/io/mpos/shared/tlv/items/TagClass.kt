/*
 * Tag classes, each holding its top-two-bit value from a tag's first byte; UNKNOWN uses 0xFF.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.b

enum class TagClass(
    val byte: Byte
) {
    UNKNOWN(0xFF.b()),
    UNIVERSAL(0x00.b()),
    APPLICATION(0x40.b()),
    CONTEXT_SPECIFIC(0x80.b()),
    PRIVATE(0xC0.b()),
}
