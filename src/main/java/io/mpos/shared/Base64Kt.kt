@file:JvmName("Base64Kt")

package io.mpos.shared

/**
* Encode the ByteArray as a base64 string.
*/
fun ByteArray.encodeBase64() = Base64.encode(this)

/**
* Decode the base64 string as a byte array.
*
* @throws [Base64DecodingException] if unable to decode the given string
*/
fun String.decodeBase64() = Base64.decode(this)
