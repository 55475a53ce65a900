/*
 * Requests for StorageGateway: save one merchant's records for a provider mode, or clear the
 * storage.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

sealed class StorageRequest {
    data class Save(
        val merchantId: String,
        val providerMode: ProviderMode,
        val records: StorageRecords
    ) : StorageRequest()

    object Clear : StorageRequest()
}
