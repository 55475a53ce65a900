/*
 * Answers single transaction lookups, paged transaction lists and receipt sending through backend
 * services. Each method asks the ServiceFactory for a fresh service, executes it with an anonymous
 * HttpServiceListener, and reports back through the caller's callback. On success, the listener
 * casts the untyped response to the DTO that service returns and converts it with
 * DTOConversionHelper. On failure, it passes the MposError on together with the request's own
 * inputs, so the caller can match the reply to its request. All other provider operations come
 * from AbstractMockTransactionProvider, which receives the Provider.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.FilterParameters;

import java.util.List;

/**
 * Transaction provider that processes transaction requests via the backend services
 */
public class SydatraTransactionProvider extends AbstractMockTransactionProvider {

    /**
     * Each request builds a new service object from this factory; no service is kept between
     * calls.
     */
    private ServiceFactory backendServiceFactory;
    /**
     * Shared converter that turns response DTOs into BaseTransaction, transaction lists and
     * AdditionalAccessoryCapabilities.
     */
    private DTOConversionHelper dtoConversionHelper;

    public SydatraTransactionProvider(Provider provider, ServiceFactory backendServiceFactory, DTOConversionHelper dtoConversionHelper) {
        super(provider);
        this.backendServiceFactory = backendServiceFactory;
        this.dtoConversionHelper = dtoConversionHelper;
    }

    @Override
    public void lookupTransactionWithSessionIdentifier(String sessionIdentifier, String accessorySerialNumber, final AccessoryTransactionCallback callback) {
        // The session identifier is echoed back to the callback on both success and failure, so
        // callers can route the answer.
        backendServiceFactory.createTransactionLookupService().execute(sessionIdentifier, accessorySerialNumber, new HttpServiceListener() {
            // handleResponse is not part of the listener contract; it is reached only from
            // onHTTPServiceSuccess, after the cast.
            public void handleResponse(BackendTransactionInBodyServicesResponseDTO response) {
                BaseTransaction baseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());
                // The same embedded block feeds both the transaction conversion above and the
                // accessory capabilities here.
                AdditionalAccessoryCapabilities additionalAccessoryCapabilities = dtoConversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(response.getEmbedded());
                callback.success(sessionIdentifier, baseTransaction, additionalAccessoryCapabilities);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                // The cast expects the lookup service to deliver a
                // BackendTransactionInBodyServicesResponseDTO; any other type raises
                // ClassCastException.
                handleResponse((BackendTransactionInBodyServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(sessionIdentifier, error);
            }
        });
    }

    /**
     * Looks up a page of transactions matching the given filters.
     * @param filterParameters the filters to apply on the query
     * @param ascending the order direction
     * @param page the page number requested
     * @param pageSize The number of elements per page
     * @param callback The callback handling the result of the query
     */
    @Override
    public void lookupTransactionList(final FilterParameters filterParameters, final boolean ascending, final int page, final int pageSize, final TransactionQueryCallback callback) {
        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Filters, order, page and page size are fixed into the service at creation, so execute
        // takes only the listener.
        serviceFactory.createTransactionListService(filterParameters, ascending, page, pageSize).execute(new HttpServiceListener() {

            public void handleResponse(BackendTransactionListResponseDTO response) {
                // Data and embedded parts are combined into a raw List of transactions.
                List baseTransactions = dtoConversionHelper.createTransactionListFromBackendTransactionListDTO(response.getData(), response.getEmbedded());

                // All four query inputs are echoed back; for example, a request for page 2 with
                // pageSize 20 arrives as (filters, ascending, 2, 20, list).
                callback.success(filterParameters, ascending, page, pageSize, baseTransactions);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionListResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // Failure echoes the same query inputs, so a failed page can be retried as it was
                // asked.
                callback.failure(filterParameters, ascending, page, pageSize, error);
            }

        });

    }

    /**
     * Sends a receipt for the transaction with the given identifier
     * @param transactionIdentifier the unique identifier of the transaction on the backend
     * @param userLocale The locale of the user
     * @param callback The callback handling the operation
     */
    @Override
    public void sendReceipt(final String transactionIdentifier, String userLocale, final StringResultCallback callback) {
        ServiceFactory serviceFactory = this.backendServiceFactory;

        // The receipt service takes the locale as a String, unlike the Locale objects used
        // elsewhere, together with the transaction identifier.
        serviceFactory.createReceiptService(transactionIdentifier, userLocale).execute(new HttpServiceListener() {

            // Success hands back only the transaction identifier the caller passed in; nothing
            // from the response body reaches the callback.
            public void handleResponse() {

                callback.success(transactionIdentifier);

            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                BackendBasicStatusResponseDTO statusResponse = (BackendBasicStatusResponseDTO) response;
                handleResponse();
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // The failure also carries the identifier, letting the caller tell which receipt
                // could not be sent.
                callback.failure(transactionIdentifier, error);
            }

        });
    }

}
