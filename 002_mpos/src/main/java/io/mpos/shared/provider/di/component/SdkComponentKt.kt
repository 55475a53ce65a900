/*
 * Stores a merchant secret in the SDK's merchant memory cache, keyed by merchant identifier.
 * runBlocking makes the caller's thread wait until putSafe finishes. The first overload reads both
 * values from ProviderOptions.
 */
@file:JvmName("SdkComponentKt")

package io.mpos.shared.provider.di.component

import io.mpos.cache.CacheableMerchantSecret
import io.mpos.provider.ProviderOptions
import kotlinx.coroutines.runBlocking

fun SdkComponent.saveMerchant(providerOptions: ProviderOptions) {
    runBlocking {
        merchantMemCache().putSafe(
            key = providerOptions.merchantIdentifier,
            value = CacheableMerchantSecret(providerOptions.merchantSecretKey),
        )
    }
}

fun SdkComponent.saveMerchant(merchantId: String, merchantSecret: String) {
    runBlocking {
        merchantMemCache().putSafe(
            key = merchantId,
            value = CacheableMerchantSecret(merchantSecret)
        )
    }
}
