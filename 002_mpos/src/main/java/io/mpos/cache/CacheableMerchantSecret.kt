/*
 * Wraps a merchant secret so that its string form shows only the secret's length.
 */
package io.mpos.cache

public data class CacheableMerchantSecret(public val value: String) {

    override fun toString(): String = "merchantSecret ${value.length} characters"

}
