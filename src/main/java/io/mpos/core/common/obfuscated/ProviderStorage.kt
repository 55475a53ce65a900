/*
 * Lists the feature toggle keys stored for a merchant and provider mode, read from loadRecords.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

internal fun MerchantRecordsStorage.listStoredKeys(
    merchantUUID: String,
    providerMode: ProviderMode
): List<String> = loadRecords(merchantUUID, providerMode).featureToggles
