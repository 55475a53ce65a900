/*
 * Extension shortcuts that delegate to Base64; encoding always pads.
 */
package io.mpos.util

fun ByteArray.encodeBase64(): String = Base64.encode(this)

fun String.decodeBase64(): ByteArray = Base64.decode(this)
