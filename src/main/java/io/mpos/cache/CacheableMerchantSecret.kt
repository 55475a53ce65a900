package io.mpos.cache

/**
 * equals and hashCode still compare the full value; only toString hides it.
 */
data class CacheableMerchantSecret(
    val value: String,
) {
    override fun toString(): String {
        // Only the length is shown, so the secret itself never ends up in
        // anything visible such as logs.

        return "merchantSecret ${value.length} characters"
    }
}
