/*
 * Either Idle or a request to save records for a merchant and provider mode.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

internal sealed class StorageAction {

    object Idle : StorageAction()

    data class Save(
        val merchantId: String,
        val providerMode: ProviderMode,
        val records: StorageRecords
    ) : StorageAction()
}
