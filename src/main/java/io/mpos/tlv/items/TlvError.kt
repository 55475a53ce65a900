/*
 * Value type carrying a TLV error message; two errors are equal when their messages match.
 */
package io.mpos.tlv.items

data class TlvError(val message: String)
