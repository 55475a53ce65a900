/*
 * A pair of string transforms in which decrypt is meant to reverse encrypt.
 */
package io.mpos.core.common.obfuscated

interface StringCipher {
    fun encrypt(plainText: String): String
    fun decrypt(encryptedText: String): String
}
