/*
 * Top-level shortcuts that encode through a new TlvSerializer on each call.
 */
package io.mpos.shared.tlv.items

fun serialize(item: TlvItem): ByteArray {
    return TlvSerializer().serialize(item)
}

fun serialize(items: Iterable<TlvItem>): ByteArray {
    return TlvSerializer().serialize(items)
}
