/*
 * Encrypts and decrypts strings with AES-GCM, placing the IV in front of the ciphertext and
 * Base64-encoding both, so the output of encrypt is exactly the layout decrypt expects.
 */
package io.mpos.core.common.obfuscated

import com.pelvinex.utils.Base64
import io.mpos.platform.encryption.StorageKeyProvider
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

class AesGcmStringCipher(private val keyProvider: StorageKeyProvider) : StringCipher {
    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_LENGTH_BIT = 128
    }
    
    override fun encrypt(plainText: String): String {
        val key = keyProvider.getOrCreateKey()
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // Initialising without parameters lets the provider pick a fresh random IV, which must be
        // kept because decrypt cannot work without it.
        val iv = cipher.iv
        val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }
    
    override fun decrypt(encryptedText: String): String {
        val key = keyProvider.getOrCreateKey()
        val decoded = Base64.decode(encryptedText, Base64.NO_WRAP)
        // Input that decodes to fewer than 12 bytes makes copyOfRange throw. For example, 5
        // plaintext bytes give 12 IV + 5 data + 16 tag = 33 bytes.
        val iv = decoded.copyOfRange(0, 12) // IV for GCM is 12 bytes
        val encrypted = decoded.copyOfRange(12, decoded.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BIT, iv))
        val decrypted = cipher.doFinal(encrypted)
        return String(decrypted, Charsets.UTF_8)
    }
}
