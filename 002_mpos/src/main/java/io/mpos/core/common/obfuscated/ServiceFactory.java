package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.FilterParameters;

/**
 * Declares one creation method for each backend request service, so callers can get a service
 * without knowing its constructor arguments. Only the receipt and transaction-list creators take
 * arguments. Those values are fixed into the service when it is created, while the other services
 * take their request data when their methods are called.
 */
public interface ServiceFactory {

    CaptureTransactionService createCaptureService();

    DccLookupService createSessionService();

    ExecuteTransactionService createVoidService();

    VoidFinalizeService createFinalizeService();

    OfflineConfigurationService createAccountService();

    TransactionSessionService createKeyService();

    /**
     * Returns the same type as createTransactionLookupService.
     */
    public GetTransactionService createTransactionRetrievalService();
    RefundTransactionService createRefundService();

    CreateAndExecuteTransactionService createTransactionSessionService();

    TransactionRegistrationService createRegistrationService();

    SubmitMetricsService createMetricsService();

    BatchSubmissionService createBatchService();

    TipAdjustService createTipAdjustService();

    VoidFinalizeService2 createVoidFinalizeService();

    SendReceiptService createReceiptService(String transactionIdentifier, String receiptRecipient);

    TransactionListService createTransactionListService(FilterParameters filterParameters, boolean fetchFullDetails, int offset, int limit);

    GetTransactionService createTransactionLookupService();

    IncrementalAuthorizationService createSettlementService();
}
