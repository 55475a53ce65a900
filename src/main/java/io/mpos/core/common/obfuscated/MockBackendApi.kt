/*
 * Stands in for the backend API with fixed empty answers: every method ignores its arguments and
 * touches no network. Each transaction method returns a freshly built default response wrapper, so
 * callers get non-null but default-valued results and never an error.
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
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

internal class MockBackendApi: SdkBackendApi {
    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        // Invokes the success callback synchronously, before this method returns, with a default
        // wrapper; the error callback is never called.
        callback(SdkStartupResponseWrapper())
    }

    /**
     * Metrics are discarded and the suspend function completes at once without suspending.
     */
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {}

    /**
     * Each call builds a new wrapper, so results are never null and never shared between calls.
     */
    override suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest
    ): RegisterTransactionResponseWrapper = RegisterTransactionResponseWrapper()

    override suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest
    ): ExecuteTransactionResponseWrapper = ExecuteTransactionResponseWrapper()

    /**
     * Finalize answers with the same wrapper type as execute, again default-constructed.
     */
    override suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest
    ): ExecuteTransactionResponseWrapper = ExecuteTransactionResponseWrapper()

    override suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest
    ): VoidTransactionResponseWrapper = VoidTransactionResponseWrapper()
}
