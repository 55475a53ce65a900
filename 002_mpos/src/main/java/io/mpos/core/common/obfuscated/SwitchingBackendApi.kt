/*
 * Routes each backend call to either the real or the mock API based on the merchant credentials'
 * provider mode, which is checked again on every call.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

class SwitchingBackendApi(
    private val backendApi: SdkBackendApi,
    private val mockApi: SdkBackendApi
) : SdkBackendApi {

    /**
     * UNKNOWN is treated like MOCK, so credentials with an unrecognised mode are sent to mockApi;
     * every other mode goes to backendApi.
     */
    private fun selectApi(credentials: MerchantCredentials): SdkBackendApi {
        return when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }
    }

    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        selectApi(credentials).syncFeatureToggles(credentials, callback, error)
    }

    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
        selectApi(credentials).postMetrics(metrics, credentials)
    }
}
