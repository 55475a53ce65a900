/*
 * Sealed type whose one case carries a merchant ID and provider mode.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

internal sealed class SyncFeatureToggles {
    data class MerchantToggleConfig(
        val merchantId: String,
        val providerMode: ProviderMode
    ) : SyncFeatureToggles() {
        /**
         * Prints under the parent name, not MerchantToggleConfig.
         */
        override fun toString(): String =
            "SyncFeatureToggles(merchantId=$merchantId, providerMode=$providerMode)"
    }
}
