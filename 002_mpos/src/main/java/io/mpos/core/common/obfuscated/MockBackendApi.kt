/*
 * Backend API that never contacts a server: feature-toggle syncs immediately succeed with a
 * default-constructed response, and metrics are dropped.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

class MockBackendApi : SdkBackendApi{
    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        // The callback runs synchronously on the caller's thread, and the error callback is never
        // invoked.
        callback(SdkStartupResponseWrapper())
    }

    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {}

}
