/*
 * Extension shortcuts that route byte arrays and strings through Base64Encoder's encode and
 * decode.
 */
package com.pelvinex.utils

internal fun ByteArray.encodeBase64() = Base64Encoder.encode(this)

internal fun String.decodeBase64() = Base64Encoder.decode(this)
