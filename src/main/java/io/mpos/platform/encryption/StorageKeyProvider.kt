package io.mpos.platform.encryption

import javax.crypto.SecretKey

/**
 * Hands out the platform's key for encrypting stored data, creating it on first use.
 */
interface StorageKeyProvider {
    fun getOrCreateKey(): SecretKey
}
