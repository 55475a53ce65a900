/*
 * Chooses, on every call, between two SdkBackendApi delegates supplied at construction and
 * forwards the call with its arguments unchanged. The choice is recomputed from the credentials
 * each time, with no caching, so one instance can serve credentials in different modes side by
 * side. Return values, nulls and thrown exceptions come back from the chosen delegate untouched.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.ExecuteTransactionResponseWrapper
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.RegisterTransactionResponseWrapper
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.backend.api.VoidTransactionResponseWrapper
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

/**
 * Routes each call to the mock or live [SdkBackendApi] based on [MerchantCredentials.providerMode].
 */
internal class ModeRoutingBackendApi(
    private val backendApi: SdkBackendApi,
    private val mockApi: SdkBackendApi,
) : SdkBackendApi {

    /**
     * Example: providerMode MOCK or UNKNOWN selects mockApi; any other value falls to the else
     * branch and selects backendApi.
     */
    private fun resolveApi(credentials: MerchantCredentials): SdkBackendApi =
        when (credentials.providerMode) {
            // UNKNOWN is grouped with MOCK, so credentials without a recognised mode never reach
            // the live delegate.
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }

    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit,
    ) {
        // Both callbacks are handed straight to the delegate; whether and on which thread they
        // fire depends on it.
        resolveApi(credentials).syncFeatureToggles(credentials, callback, error)
    }

    /**
     * The expression body gives this the delegate's return type, and any exception from the
     * delegate propagates to the caller.
     */
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) =
        resolveApi(credentials).postMetrics(metrics, credentials)

    /**
     * The nullable result type lets a delegate return null, which is passed on as is.
     */
    override suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest,
    ): RegisterTransactionResponseWrapper? =
        resolveApi(credentials).registerTransaction(credentials, readerInfo, registerTransaction)

    override suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest,
    ): ExecuteTransactionResponseWrapper? =
        resolveApi(credentials).executeTransaction(credentials, transactionId, executeTransaction)

    override suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest,
    ): ExecuteTransactionResponseWrapper? =
        resolveApi(credentials).finalizeTransaction(credentials, transactionId, finalizeTransaction)

    override suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest,
    ): VoidTransactionResponseWrapper? =
        resolveApi(credentials).voidTransaction(credentials, transactionId, request)
}
