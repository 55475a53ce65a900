/*
 * Wraps three transaction operations in backend requests: fetching one transaction for an
 * accessory, listing a filtered page of transactions, and sending a receipt by email. Each method
 * gets one request from backendService and hands it an anonymous HttpServiceListener. That
 * listener casts the untyped response to the DTO the request returns, converts it with
 * dtoConversionHelper and calls the caller's listener; a failure forwards the MposError. The two
 * fields are set only in the constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Reads and updates transactions through backend requests. Results are reported together with the
 * caller's own arguments.
 */
public class AccessoryTransactionProvider extends TransactionOperations {

    /**
     * Shared converter for every response DTO in this class. Each success handler uses it to build
     * the Transaction objects and the accessory capabilities.
     */
    private DTOConversionHelper dtoConversionHelper;
    /**
     * Each operation calls one factory method on every invocation to get the request it sends.
     */
    private RequestFactoryInterface backendService;

    /**
     * The provider goes to the TransactionOperations superclass. Neither the factory nor the
     * helper is null-checked, so a null one only fails with a NullPointerException once an
     * operation runs.
     */
    public AccessoryTransactionProvider(Provider provider, RequestFactoryInterface factory, DTOConversionHelper helper) {
        super(provider);
        this.backendService = factory;
        this.dtoConversionHelper = helper;
    }


    @Override
    public void getTransactionDetails(final String sessionIdentifier, String accessorySerialNumber, final TransactionWithCapabilitiesListener listener) {
        // sessionIdentifier is final because the anonymous listener reads it again.
        // accessorySerialNumber is only used to build the request.
        backendService.createTransactionGetRequest().getTransactionForAccessory(sessionIdentifier, accessorySerialNumber, new HttpServiceListener() {
           
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // A response of any other type throws ClassCastException here, and neither
                // listener method is called.
                handleSuccess((BackendTransactionInBodyServicesResponseDTO)response);
            }

            // Transaction and capabilities are both built from the same embedded section. The
            // session identifier is echoed on success and on failure.
            public void handleSuccess(BackendTransactionInBodyServicesResponseDTO responseDTO) {
                Transaction createdTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(responseDTO.getData(), responseDTO.getEmbedded());
                AdditionalAccessoryCapabilities capabilities = dtoConversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(responseDTO.getEmbedded());
                listener.success(sessionIdentifier, createdTransaction, capabilities);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.failure(sessionIdentifier, mposError);
                
            }
        });
        
    }

    @Override
    public void listTransactions(final FilterParameters filterParameters, final boolean ascending, final int offset, final int limit, final FilteredTransactionsListener listener) {
        // Offset, limit, sort order and filter go to the request as given. Nothing here validates
        // them, for example a negative offset or a zero limit.
        backendService.createTransactionListRequest(filterParameters, ascending, offset, limit).fetchList(new HttpServiceListener() {

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionListResponseDTO)response);
            }

            public void handleSuccess(BackendTransactionListResponseDTO response) {
                List<Transaction> transactions = dtoConversionHelper.createTransactionListFromBackendTransactionListDTO(response.getData(), response.getEmbedded());
                // All paging arguments are echoed back on success and failure, so results can be
                // matched to the page that was asked for.
                listener.success(filterParameters, ascending, offset, limit, transactions);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.failure(filterParameters, ascending, offset, limit, mposError);
            }
        });
    }

    @Override
    public void updateTransaction(final String transactionIdentifier, String receiptEmail, final StringResultListener listener) {
        // The only backend call is the send-receipt request carrying receiptEmail. No other
        // transaction field is sent.
        backendService.createSendReceiptRequest(transactionIdentifier, receiptEmail).sendReceipt(new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess();
            }

            // The response body is ignored. Success carries just the identifier.
            public void handleSuccess() {
                listener.success(transactionIdentifier);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.failure(transactionIdentifier, mposError);
            }
        });
    }
}
