/*
 * Posts the payload of each MetricsBackendRequest to the backend and reports the result as a
 * MetricsAction.SendOutcome through sendResponse.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.feature.BaseGateway

import kotlinx.coroutines.CoroutineScope

internal class MetricsGateway(private val backendApi: SdkBackendApi, coroutineScope: CoroutineScope) : BaseGateway<MetricsBackendRequest, MetricsAction.SendOutcome>(coroutineScope, "MetricsBackendGateway") {

    override suspend fun handleRequest(request: MetricsBackendRequest) {
        try {
            backendApi.postMetrics(request.payload, MerchantCredentials(request.merchantId, request.providerMode))
            sendResponse(MetricsAction.SendOutcome.Deferred)
        } catch (exception: BackendException) {
            // A completed post yields Deferred, a BackendException that ErrorMapping classes as a
            // server error yields Accepted, and any other BackendException yields Rejected;
            // exceptions of other types are not caught here.
            if (ErrorMapping.isServerErrorType(exception.errorType)) {
                sendResponse(MetricsAction.SendOutcome.Accepted)
            } else {
                sendResponse(MetricsAction.SendOutcome.Rejected)
            }
        }
    }
}
