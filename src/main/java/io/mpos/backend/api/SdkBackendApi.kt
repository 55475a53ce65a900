/*
 * Declares the backend calls that move a transaction through registration, execution, finalization
 * and voiding, plus metrics upload and a callback-based feature-toggle sync. Finalization returns
 * the same wrapper type as execution.
 */
package io.mpos.backend.api

import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

/**
 * Only postMetrics and the toggle sync return nothing; every other call yields a nullable wrapper
 * that callers must check.
 */
interface SdkBackendApi {
    /**
     * Only this call takes reader info and no transaction id; the other transaction calls identify
     * the transaction by its id string.
     */
    suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest
    ): RegisterTransactionResponseWrapper?

    suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest
    ): ExecuteTransactionResponseWrapper?

    suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest
    ): ExecuteTransactionResponseWrapper?

    suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest
    ): VoidTransactionResponseWrapper?

    suspend fun postMetrics(
        metrics: BackendMetricsDTO,
        credentials: MerchantCredentials
    )

    /**
     * Not suspending, unlike the others: results arrive through callback, while failure is
     * reported separately through error.
     */
    fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    )
}
