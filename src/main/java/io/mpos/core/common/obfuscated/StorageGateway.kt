/*
 * Carries out storage requests that reach this gateway, either saving a merchant's records or
 * clearing the storage, and answers each request with StorageAck.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.FeatureToggleAction.StorageResponses
import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

internal class StorageGateway(
    private val storage: MerchantRecordsStorage,
    scope: CoroutineScope
) : BaseGateway<StorageRequest, StorageResponses>(scope, "StorageGateway") {

    override suspend fun handleRequest(request: StorageRequest): Unit {
        // The ack is sent only after the storage call returns, and the Boolean result of clear is
        // not passed back.
        return when (request) {
            is StorageRequest.Save -> {
                storage.saveRecords(request.merchantId, request.providerMode, request.records)
                sendResponse(StorageResponses.StorageAck)
            }
            StorageRequest.Clear -> {
                storage.clear()
                sendResponse(StorageResponses.StorageAck)
            }
        }
    }
}
