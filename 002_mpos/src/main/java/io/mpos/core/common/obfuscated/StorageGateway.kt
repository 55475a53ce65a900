/*
 * Carries out storage actions that arrive through BaseGateway. handleRequest runs each
 * StorageAction against ProviderSettingsStore and then answers with an Acknowledged response.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

class StorageGateway(
    private val storage: ProviderSettingsStore,
    scope: CoroutineScope,
) : BaseGateway<StorageAction, GatewayResponses.StorageResponse.Acknowledged>(scope, "StorageGateway") {

    protected fun processStorageRequest(request: StorageAction) {
        val response = when (request) {
            is StorageAction.Save -> {
                storage.save(
                    merchantId = request.merchantId,
                    providerMode = request.providerMode,
                    records = request.records
                )
                GatewayResponses.StorageResponse.Acknowledged
            }

            // Idle clears all stored files. The Boolean from clearAll is discarded, so the answer
            // is Acknowledged either way.
            StorageAction.Idle -> {
                storage.clearAll()
                GatewayResponses.StorageResponse.Acknowledged
            }
        }
        // One response is sent per request, and only after the storage call has returned.
        sendResponse(response)
    }

    override suspend fun handleRequest(request: StorageAction) = processStorageRequest(request)
}
