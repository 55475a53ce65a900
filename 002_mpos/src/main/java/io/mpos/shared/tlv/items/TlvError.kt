/*
 * Holds the message explaining why TLV parsing failed.
 */
package io.mpos.shared.tlv.items

data class TlvError(
    val message: String
)
