package io.mpos.shared.tlv.items

/**
 *
 * Representation of TLV format item
 *
 */
sealed class TlvItem(open val tag: TlvTag)
