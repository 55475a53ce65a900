/*
 * Bundles merchant id, secret and provider mode for serialization; compared by reference.
 */
package io.mpos.backend.api

import io.mpos.provider.ProviderMode
import kotlinx.serialization.Serializable

@Serializable
class MerchantCredentials(
    val merchantId: String,
    val merchantSecret: String,
    val providerMode: ProviderMode
)
