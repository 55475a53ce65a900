/*
 * Reads a merchant's stored feature toggle names for a provider mode, or an empty list when the
 * records cannot be read.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

fun MerchantRecordsStorage.loadFeatureToggles(
    merchantId: String,
    providerMode: ProviderMode
): List<String> {
    return loadRecords(merchantId, providerMode).featureToggles
}
