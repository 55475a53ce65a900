/*
 * Carries the readable reason a TLV parse failed.
 */
package io.mpos.shared.tlv.items

data class TlvError(val message: String)
