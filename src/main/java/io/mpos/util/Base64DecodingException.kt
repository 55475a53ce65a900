/*
 * Raised when Base64 decoding meets a character outside the alphabet.
 */
package io.mpos.util

internal class Base64DecodingException(message: String): Exception(message)
