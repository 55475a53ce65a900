package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

/**
 * Gateway that syncs feature toggles for one merchant and reports the outcome as a
 * FeatureToggleAction.Result.
 */
class FeatureToggleGateway(
    private val memoryCache: MemoryCache<String, CacheableMerchantSecret>,
    private val backendApi: SdkBackendApi,
    scope: CoroutineScope
) : BaseGateway<SyncFeatureToggles, FeatureToggleAction.Result>(scope, "ServerGateway"){

    override suspend fun handleRequest(request: SyncFeatureToggles) {
        syncFeatures(request)
    }

    private suspend fun syncFeatures(request: SyncFeatureToggles){
        // Only MerchantToggleConfig requests are handled; any other SyncFeatureToggles is dropped
        // without sending any response.
        if (request !is SyncFeatureToggles.MerchantToggleConfig) return
        val merchantId = request.merchantId

        // A missing cache entry does not skip the backend call; the request goes out with an empty
        // secret.
        val token = memoryCache.getSafe(merchantId)?.value ?: ""
        backendApi.syncFeatureToggles(
            credential = MerchantCredentials(
                value = merchantId,
                secret = token,
                providerMode = request.providerMode
            ),
            success = {
                sendResponse(
                    FeatureToggleAction.Result.SuccessResult(
                        request.merchantId,
                        request.providerMode,
                        it.data.featureToggles
                    )
                )
            },
            failure = {
                sendResponse(
                    FeatureToggleAction.Result.FailureResult
                )
            }
        )
    }
}
