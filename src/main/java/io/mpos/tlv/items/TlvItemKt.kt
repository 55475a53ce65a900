@file:JvmName("TlvItemKt")

package io.mpos.tlv.items

/**
 * Filters a collection of TLV items and returns all items that are neither private nor sensitive.
 */
fun Iterable<TlvItem>.filterPrivateOrSensitiveItems(): List<TlvItem> =
        filterNot { tlvItem ->
            tlvItem.isPrivateOrSensitive()
        }
