/*
 * Sealed base for TLV items, each carrying a tag.
 */
package io.mpos.shared.tlv.items

sealed class TlvItem(
    open val tag: TlvTag
)
