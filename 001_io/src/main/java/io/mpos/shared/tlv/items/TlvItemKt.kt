/*
 * Returns a new list keeping only items whose isPrivateOrSensitive() is false.
 */
@file:JvmName("TlvItemKt")

package io.mpos.shared.tlv.items

fun Iterable<TlvItem>.filterPrivateOrSensitiveItems(): List<TlvItem> {
    return this.filter { item ->
        !item.isPrivateOrSensitive()
    }
}
