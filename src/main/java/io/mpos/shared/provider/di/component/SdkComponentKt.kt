/*
 * Extension helpers that store a merchant secret in the SdkComponent's merchant memory cache,
 * blocking the caller until putSafe finishes.
 */
@file:JvmName("SdkComponentKt")

package io.mpos.shared.provider.di.component

import io.mpos.cache.CacheableMerchantSecret
import io.mpos.provider.ProviderOptions
import kotlinx.coroutines.runBlocking

/**
 * Keys the entry by merchantIdentifier from the options.
 */
internal fun SdkComponent.saveMerchant(providerOptions: ProviderOptions) = runBlocking {
    merchantMemCache().putSafe(
        providerOptions.merchantIdentifier,
        CacheableMerchantSecret(providerOptions.merchantSecretKey)
    )
}

internal fun SdkComponent.saveMerchant(merchantId: String, merchantSecret: String) = runBlocking {
    merchantMemCache().putSafe(merchantId, CacheableMerchantSecret(merchantSecret))
}
