/*
 * Returns its input unchanged in both directions, with no encryption.
 */
package io.mpos.core.common.obfuscated

class PlainStringCipher : StringCipher {
    override fun encrypt(plainText: String): String = plainText
    override fun decrypt(encryptedText: String): String = encryptedText
}
