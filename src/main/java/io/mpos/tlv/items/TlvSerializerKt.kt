/*
 * Top-level and extension shortcuts that each use a new TlvSerializer; the JvmName tags keep the
 * extension forms from clashing on the JVM with the top-level ones that have the same signature.
 */
@file:JvmName("TlvSerializerKt")

package io.mpos.tlv.items

fun serialize(item: TlvItem) = TlvSerializer().serialize(item)

fun serialize(items: Iterable<TlvItem>) = TlvSerializer().serialize(items)

@JvmName("serializeItem")
fun TlvItem.serialize() = TlvSerializer().serialize(this)

@JvmName("serializeItems")
fun Iterable<TlvItem>.serialize() = TlvSerializer().serialize(this)
