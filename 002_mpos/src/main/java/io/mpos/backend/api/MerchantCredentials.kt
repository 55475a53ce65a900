/*
 * Merchant ID and provider mode, made serializable through kotlinx.serialization.
 */
package io.mpos.backend.api

import io.mpos.provider.ProviderMode
import kotlinx.serialization.Serializable

@Serializable
class MerchantCredentials(val merchantId: String,
                          val providerMode: ProviderMode)
