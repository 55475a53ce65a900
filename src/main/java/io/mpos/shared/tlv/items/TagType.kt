/*
 * Tag types matching the 0x20 bit of a tag's first byte; UNKNOWN uses 0xFF.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.b

enum class TagType(
    val byte: Byte
) {
    UNKNOWN(0xFF.b()),
    PRIMITIVE(0x00.b()),
    CONSTRUCTED(0x20.b()),
}
