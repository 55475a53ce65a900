/*
 * Exception type for Base64 decoding failures, carrying only a message.
 */
package com.pelvinex.utils

internal class Base64DecodingException(message: String) : Exception(message)
