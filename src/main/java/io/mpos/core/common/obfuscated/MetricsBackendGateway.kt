/*
 * Sends one metrics payload to the backend for each request, using the merchant secret cached for
 * that merchant ID as credentials. It reports the outcome back through sendResponse as a
 * MetricsResult.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import io.mpos.logger.logWarn
import kotlinx.coroutines.CoroutineScope

internal class MetricsBackendGateway(private val sdkBackendApi: SdkBackendApi, private val memoryCache: MemoryCache<String, CacheableMerchantSecret>, coroutineScope: CoroutineScope) :
  BaseGateway<MetricsBackendRequest, MetricsAction.MetricsResult>(coroutineScope, "MetricsBackendGateway") {

    override suspend fun handleRequest(request: MetricsBackendRequest) {
        sendMetricsRequest(request)
    }

    private suspend fun sendMetricsRequest(request: MetricsBackendRequest) {
        try {
            // If no secret is cached for the merchant, the method logs a warning and returns
            // without calling sendResponse, so no result is reported for that request.
            val merchantSecret = memoryCache.getSafe(request.merchantId)?.value
            if (merchantSecret == null) {
                logWarn("MetricsBackendGateway", "Unable to send metrics to the backend. Can't find the merchant secret for ${request.merchantId}")
                return
            }

            val merchantCredentials = MerchantCredentials(request.merchantId, merchantSecret, request.providerMode)
            sdkBackendApi.postMetrics(request.payload, merchantCredentials)
            // Success is reported only after postMetrics returns without throwing.
            sendResponse(MetricsAction.MetricsResult.Success)
        } catch (exception: BackendException) {
            // Timeout or unavailability errors become NetworkFailure; every other BackendException
            // becomes GenericFailure.
            if (ErrorTypeClassifier.isTimeoutOrUnavailable(exception.errorType)) {
                sendResponse(MetricsAction.MetricsResult.NetworkFailure)
            } else {
                sendResponse(MetricsAction.MetricsResult.GenericFailure)
            }
        }
    }
}
