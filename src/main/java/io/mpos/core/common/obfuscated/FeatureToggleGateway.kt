/*
 * Handles SyncFeatureToggles requests by calling the backend with the merchant's cached secret. It
 * sends back either a SuccessResult carrying the merchant ID, provider mode and returned toggles,
 * or a FailureResult. Requests enter through BaseGateway's handleRequest, which forwards to
 * syncFeatures. The response is sent from the backend callbacks rather than returned.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

/**
 * Gateway that syncs feature toggles for one merchant and reports the outcome as a
 * FeatureToggleAction.ServerResponses.
 */
internal class FeatureToggleGateway(
    private val memoryCache: MemoryCache<String, CacheableMerchantSecret>,
    private val backendApi: SdkBackendApi,
    scope: CoroutineScope
) : BaseGateway<SyncFeatureToggles, FeatureToggleAction.ServerResponses>(scope, "ServerGateway"){

    override suspend fun handleRequest(request: SyncFeatureToggles) {
        syncFeatures(request)
    }

    private suspend fun syncFeatures(request: SyncFeatureToggles){
        // Only MerchantToggleConfig requests are handled; any other SyncFeatureToggles subtype
        // returns without sending any response.
        if (request !is SyncFeatureToggles.MerchantToggleConfig) return
        val merchantId = request.merchantId

        // If the cache has no entry for the merchant, the sync is still attempted with an empty
        // secret rather than skipped.
        val token = memoryCache.getSafe(merchantId)?.value ?: ""
        backendApi.syncFeatureToggles(
            credentials = MerchantCredentials(
                merchantId = merchantId,
                merchantSecret = token,
                providerMode = request.providerMode
            ),
            callback = {
                sendResponse(
                    FeatureToggleAction.ServerResponses.SuccessResult(
                        request.merchantId,
                        request.providerMode,
                        it.data.featureToggles
                    )
                )
            },
            error = {
                sendResponse(
                    FeatureToggleAction.ServerResponses.FailureResult
                )
            }
        )
    }
}
