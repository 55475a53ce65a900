/*
 * A factory contract whose methods each return a request or service object; RequestFactory builds
 * a new one per call. The return type, not the method name, identifies what is built; for example,
 * createTransactionCancelRequest yields an ExecuteTransactionService.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.FilterParameters;

/**
 * Factory for providing the correct request object.
 */
public interface RequestFactoryInterface {


    CaptureTransactionService createSessionRequest();

    DccLookupService createTransactionRequest();

    ExecuteTransactionService createTransactionCancelRequest();

    VoidFinalizeTransactionService createProviderModeRequest();

    OfflineConfigurationService createDeviceRequest();

    TransactionSessionService createAccountRequest();

    TransactionGetRequest createTransactionGetRequest();

    MetricsService createProfiledRequest();

    RefundRequest createRefundRequest();

    CreateAndExecuteTransactionRequest createAndExecuteRequest();

    TransactionRegistrationRequest createRegistrationRequest();

    SubmitMetricsRequest createMetricsRequest();

    SubmitBatchRequest createBatchRequest();

    TipAdjustRequest createTipAdjustRequest();

    VoidFinalizeRequest createVoidFinalizeRequest();

    IncrementalAuthorizationService createRecoveryRequest();

    /**
     * The identifier and recipient are bound at creation, so one SendReceiptRequest serves one
     * receipt and one recipient.
     */
    SendReceiptRequest createSendReceiptRequest(String transactionIdentifier, String recipient);

    /**
     * When the flag is true, the list query also asks for merchant and customer receipts.
     */
    TransactionListRequest createTransactionListRequest(FilterParameters filterParameters, boolean includeReceiptParameters, int offset, int limit);

    TransactionGetRequest createProfiledTransactionGetRequest();
}
