/*
 * Shorthand that builds a TlvTag from a hex string.
 */
package io.mpos.tlv.items

import io.mpos.util.hex

fun tag(string: String): TlvTag {
    return TlvTag(hex(string))
}
