/*
 * Thrown by Base64.decode for any character outside the alphabet or '='.
 */
package io.mpos.shared

class Base64DecodingException(message: String) : Exception(message)
