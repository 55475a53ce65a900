/*
 * Turns feature-toggle sync requests into a backend call and reports the outcome as a startup
 * event. handleRequest casts each request and dispatches it. The backend call's success and
 * failure callbacks each emit one response through the base gateway's sendResponse.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.feature.BaseGateway

import kotlinx.coroutines.CoroutineScope

internal class SdkStartupGateway(private val backendApi: SdkBackendApi, scope: CoroutineScope)  : BaseGateway(scope, "ServerGateway") {

    override suspend fun handleRequest(request: Any) {
        // Any request that is not a SyncFeatureTogglesBase throws ClassCastException here.
        handleStartupRequest(request as SyncFeatureTogglesBase)
    }

    private suspend fun handleStartupRequest(request: SyncFeatureTogglesBase) {
        // Only the SyncFeatureToggles subtype triggers a backend call; any other subtype falls
        // through, and no response is sent.
        when (request) {
            is SyncFeatureTogglesBase.SyncFeatureToggles -> backendApi.syncFeatureToggles(MerchantCredentials(request.merchantId, request.providerMode), {
                sendStartupResponse(request, it)
            }) {
                // The failure event carries no merchant or error details, unlike the success
                // event.
                sendStartupFailure()
            }
        }
    }

    private fun sendStartupResponse(request: SyncFeatureTogglesBase.SyncFeatureToggles, responseWrapper: SdkStartupResponseWrapper) {
        // Echoes the request's merchant id and provider mode alongside the toggles from the
        // response data.
        sendResponse(FeatureEvent.StartupResponse.Success(request.merchantId, request.providerMode, responseWrapper.data.featureToggles))
    }

    private fun sendStartupFailure() {
        sendResponse(FeatureEvent.StartupResponse.Failure)
    }
}
