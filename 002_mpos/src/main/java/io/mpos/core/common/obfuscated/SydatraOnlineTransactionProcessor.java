package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.network.api.BackendOperationService;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter;
import io.mpos.shared.offline.SubmittedTransactionConverter;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineConfigurationDataDTO;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

/**
 * Online transaction processor which executes the transaction operations through the backend services
 */
public class SydatraOnlineTransactionProcessor implements OnlineTransactionProcessor {

    /**
     * Keyed by the merchant identifier from providerOptions. Both the session lookup and
     * registration overwrite that entry with the backend's whitelist readers.
     */
    private WhitelistCache whitelistCache;
    private ServiceFactory backendServiceFactory;
    private DTOConversionHelper dtoConversionHelper;
    /**
     * Held as AbstractConfiguration because the whitelist and processing-option setters are
     * needed. Each successful lookup or registration replaces these values; it does not merge
     * them.
     */
    private AbstractConfiguration configuration;
    private ProviderOptions providerOptions;
    private final String processorName = "SydatraTransactionProcessor";
    private final MetricsSenderBoundary metricsSender;
    private final Profiler profiler;
    private final VoidQueue voidQueue;
    private final FeatureToggleManager featureToggleManager;
    private final BackendOperationService backendOperationService;
    /**
     * Created once per processor. Every surcharge lookup is launched in this scope.
     */
    private final CoroutineScope coroutineScope;
    /**
     * Constructs an instance of the processor
     * @param configuration the configuration which receives the whitelisted accessories and processing options
     *                      returned by the backend.
     * @param whitelistCache The cache in which the whitelisted readers of the merchant are stored.
     */
    public SydatraOnlineTransactionProcessor(Configuration configuration, WhitelistCache whitelistCache, ProviderOptions providerOptions,
                                              FeatureToggleManager featureToggleManager, DTOConversionHelper dtoConversionHelper,
                                              ServiceFactory backendServiceFactory, MetricsSenderBoundary metricsSender,
                                              Profiler profiler, VoidQueue voidQueue, BackendOperationService backendOperationService) {
        // Throws ClassCastException during construction if the given Configuration is not an
        // AbstractConfiguration.
        this.configuration = (AbstractConfiguration) configuration;
        this.whitelistCache = whitelistCache;
        this.providerOptions = providerOptions;
        this.dtoConversionHelper = dtoConversionHelper;
        this.backendServiceFactory = backendServiceFactory;
        this.metricsSender = metricsSender;
        this.profiler = profiler;
        this.voidQueue = voidQueue;
        this.featureToggleManager = featureToggleManager;
        this.backendOperationService = backendOperationService;
        // With the unconfined dispatcher, a coroutine runs on the caller's thread until its first
        // suspension. After that it continues on whichever thread resumes it, and no thread switch
        // is added.
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());
    }

    /**
     * Sends a lookup request to the backend using a session identifier to discover a transaction.
     * @param sessionIdentifier The session identifier of the transaction
     * @param accessorySerialNumber The serial number of the accessory
     * @param callback The callback handling the result of the lookup
     */
    @Override
    public void lookupTransactionWithSessionIdentifier(@NotNull final String sessionIdentifier, @NotNull String accessorySerialNumber, @NotNull final AccessoryTransactionCallback callback) {
        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Goes through the key service. A successful response also refreshes the whitelist cache,
        // the configured whitelist accessories and the processing options before the callback
        // runs. A failure changes none of them.
        serviceFactory.createKeyService().execute(sessionIdentifier, accessorySerialNumber, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                // The raw reader list is cached before any conversion. If a later conversion
                // throws, the cache already holds the new list.
                whitelistCache.put(providerOptions.getMerchantIdentifier(), response.getData().getWhitelistReaders());

                Set whitelistAccessories = dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(response.getData().getWhitelistReaders());
                configuration.setWhitelistAccessories(whitelistAccessories);

                ProcessingOptionsContainer processingOptions = dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(response.getData().getProcessingOptions());
                // Both configuration updates happen before callback.success, so the callback
                // already sees the refreshed whitelist and processing options.
                configuration.setProcessingOptionsContainer(processingOptions);

                BaseTransaction resultTransaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(response.getData());

                AdditionalAccessoryCapabilities additionalAccessoryCapabilities = dtoConversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(response.getEmbedded());

                // Reports the session identifier that was passed in, not one read from the
                // response.
                callback.success(sessionIdentifier, resultTransaction, additionalAccessoryCapabilities);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                // Unchecked cast: a response of another type throws ClassCastException inside the
                // listener, and neither callback method is called.
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // The failure is keyed by the same session identifier as a success would be.
                callback.failure(sessionIdentifier, error);
            }

        });
    }

    /**
     * Looks up a transaction by its backend identifier through the retrieval service. Unlike the
     * session lookup, it does not touch the whitelist cache or the configuration.
     */
    @Override
    public void lookupTransactionByIdentifierWithReducedTimeout(@NotNull final String transactionIdentifier, @NotNull Locale userLocale, @NotNull final AccessoryTransactionCallback callback) {
        backendServiceFactory.createTransactionRetrievalService().execute(transactionIdentifier, new HttpServiceListener() {

            public void handleResponse(BackendTransactionInBodyServicesResponseDTO response) {
                BaseTransaction transaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());
                // Capabilities are never read from the response here. Every success gets a new
                // instance built with false.
                AdditionalAccessoryCapabilities additionalAccessoryCapabilities = new AdditionalAccessoryCapabilities(false);

                callback.success(transactionIdentifier, transaction, additionalAccessoryCapabilities);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionInBodyServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(transactionIdentifier, error);
            }
        });

    }

    /**
     * Register and execute a transaction
     * @param transaction The transaction to be registered and executed
     * @param userLocale The current users' locale
     * @param callback The transaction processor execute listener which deals with the different states of the process
     */
    @Override
    public void registerAndExecuteTransaction(@NotNull final BaseTransaction transaction, @NotNull AccountParameters accountParameters, @NotNull Locale userLocale, @NotNull final TransactionResultListener callback) {
        // Goes through the session service. The whole response data and its embedded part are
        // converted, so the returned transaction is a new object built from the response, not the
        // instance that was passed in.
        backendServiceFactory.createTransactionSessionService().execute(transaction, accountParameters, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {

                BaseTransaction returnedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(response.getData(), response.getEmbedded());

                callback.success(returnedTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // The failure reports the transaction that was passed in, because no converted
                // result exists.
                callback.failure(transaction, error);
            }

        });

    }

    /**
     * Execute an action within the transaction
     * @param transaction The transaction on which the action will be executed
     * @param userLocale The current users' locale
     * @param processorExecuteListener The transaction processor execute listener which deals with the different states of the process
     */
    @Override
    public void executeTransaction(@NotNull final BaseTransaction transaction, @NotNull AccountParameters accountParameters, @NotNull final Locale userLocale, @NotNull final TransactionResultListener processorExecuteListener) {
        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Uses the void service with the account parameters. The other overload calls the same
        // service without them, and both handle responses the same way.
        serviceFactory.createVoidService().execute(transaction, accountParameters, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                // In this response the transaction sits under data.getTransaction(). In the
                // registration response the data object itself is converted instead.
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());
                processorExecuteListener.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // The failure hands back the caller's transaction, unchanged.
                processorExecuteListener.failure(transaction, error);
            }
        });

    }

    /**
     * Execute an action within the transaction
     * @param transaction The transaction on which the action will be executed
     * @param userLocale The current users' locale
     * @param processorExecuteListener The transaction processor execute listener which deals with the different states of the process
     */
    @Override
    public void executeTransaction(@NotNull final BaseTransaction transaction, @NotNull final Locale userLocale, @NotNull final TransactionResultListener processorExecuteListener) {

        ServiceFactory serviceFactory = this.backendServiceFactory;
        String log = "Transaction: " + transaction;

        // Same flow as the overload above, but no account parameters are sent.
        serviceFactory.createVoidService().execute(transaction, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());
                processorExecuteListener.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                processorExecuteListener.failure(transaction, error);
            }
        });

    }

    /**
     * Finalize a transaction
     * @param transaction The transaction on which the action will be executed
     * @param userLocale The current users' locale
     * @param callback The transaction processor execute listener which deals with the different states of the process
     */
    @Override
    public void finalizeTransaction(@NotNull final BaseTransaction transaction, @NotNull Locale userLocale, @NotNull final TransactionStatusListener callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Goes through the finalize service. The success value is the transaction converted from
        // the response, nested under data as in the void responses.
        serviceFactory.createFinalizeService().execute(transaction, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());
                callback.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(transaction, error);
            }
        });

    }

    /**
     * Void a transaction
     * @param transaction The transaction to be voided
     * @param userLocale The current users' locale
     * @param callback The transaction action callback
     */
    @Override
    public void voidTransaction(@NotNull final BaseTransaction transaction, @NotNull final Locale userLocale, @NotNull final TransactionFailureCallback callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Goes through the void-finalize service for a known transaction object. The overload
        // below does the same by session identifier.
        serviceFactory.createVoidFinalizeService().execute(transaction,  new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());

                callback.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(transaction, error);
            }
        });

    }

    /**
     * Void a transaction from a session identifier instead of a transaction object
     * @param sessionIdentifier The transaction session identifier to be voided
     * @param callback The transaction action callback
     */
    @Override
    public void voidTransaction(@NotNull String sessionIdentifier, @NotNull Locale userLocale, @NotNull AbortReason reason, @NotNull final TransactionFailureCallback callback) {
        // The abort reason is mapped to a status details code before the request. That code, not
        // the reason itself, is what the service receives.
        TransactionStatusDetailsCodes preparedCode = AbortReasonHandler.getStatusDetailsCode(reason);

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Only the session identifier and the mapped code are sent, because no transaction object
        // is available here.
        serviceFactory.createVoidFinalizeService().execute(sessionIdentifier, preparedCode, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());
                callback.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // Fails with a null transaction because only a session identifier is known.
                // Callers of this overload must accept null in failure.
                callback.failure(null, error);
            }
        });

    }

    /**
     * Refund a transaction
     * @param transactionParameters The transaction parameters
     * @param userLocale The current users' locale
     * @param callback The transaction action callback
     */
    @Override
    public void refundTransactionV2(@NotNull final TransactionParameters transactionParameters, @NotNull Locale userLocale, @NotNull final TransactionCompletionCallback callback) {
        // The version string goes to the refund service unchanged. V2 and V2.1 differ only in this
        // string and share all response handling.
        refundWithVersion(transactionParameters, "v2", callback);
    }

    /**
     * Refund a transaction
     * @param transactionParameters The transaction parameters
     * @param userLocale The current users' locale
     * @param callback The transaction action callback
     */
    @Override
    public void refundTransactionV21(@NotNull final TransactionParameters transactionParameters, @NotNull Locale userLocale, @NotNull final TransactionCompletionCallback callback) {
        // Same path as refundTransactionV2, with "v2.1" as the version string.
        refundWithVersion(transactionParameters, "v2.1", callback);
    }

    /**
     * Register a transaction
     * @param transactionParameters The transaction parameters of the transaction which to register
     * @param capabilities The details of the accessory used to execute the transaction
     * @param callback The transaction capabilities callback
     */
    @Override
    public void registerTransaction(@NotNull final TransactionParameters transactionParameters, @NotNull final AccessoryDetails capabilities, @NotNull final TransactionCapabilitiesCallback callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;
        // Goes through the registration service, sending the accessory details with the
        // parameters. On success it refreshes the whitelist cache and the configuration before
        // reporting, just like the session lookup.
        serviceFactory.createRegistrationService().execute(transactionParameters, capabilities, new HttpServiceListener() {

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                BackendTransactionResponseDataDTO backendResponse = response.getData();
                // The same raw list feeds both the cache and the conversion to accessory objects.
                List whitelistReaders = backendResponse.getWhitelistReaders();

                Set whitelistAccessories = dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(whitelistReaders);

                // Here the cache is written only after the accessory conversion. If that
                // conversion throws, the cache keeps its previous entry, unlike in the session
                // lookup.
                whitelistCache.put(providerOptions.getMerchantIdentifier(), whitelistReaders);
                configuration.setWhitelistAccessories(whitelistAccessories);

                ProcessingOptionsContainer processingOptions = dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(backendResponse.getProcessingOptions());
                // Set before callback.success, so the callback reads the processing options from
                // this response.
                configuration.setProcessingOptionsContainer(processingOptions);

                // Converted from the whole response data, without the embedded part. The embedded
                // part is used only for the capabilities below.
                BaseTransaction transaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(backendResponse);

                AdditionalAccessoryCapabilities additionalAccessoryCapabilities = dtoConversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(response.getEmbedded());

                callback.success(transaction, additionalAccessoryCapabilities);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // Only the error is reported, because this callback has no transaction or
                // parameters to echo.
                callback.failure(error);
            }

        });

    }

    /**
     * Capture a transaction
     * @param transactionParameters The transaction parameters of the transaction which to capture
     * @param userLocale The current users' locale
     * @param callback The transaction action callback which deals with the different states of the process
     */
    @Override
    public void captureTransaction(@NotNull final TransactionParameters transactionParameters, @NotNull Locale userLocale, @NotNull final TransactionCallback callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Goes through the capture service. The response has the transaction directly in data, so
        // no getTransaction() step is needed.
        serviceFactory.createCaptureService().execute(transactionParameters, new HttpServiceListener() {

            public void handleResponse(BackendTransactionInBodyServicesResponseDTO response) {
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());

                callback.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionInBodyServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(error);
            }

        });

    }

    /**
     * Adjust the additional amount within the transaction
     * @param transactionParameters The transaction parameters of the transaction to adjust the additional amount
     * @param userLocale The current users' locale
     * @param callback The transaction action callback
     */
    @Override
    public void tipAdjustTransaction(@NotNull final TransactionParameters transactionParameters, @NotNull Locale userLocale, @NotNull final TransactionLookupCallback callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Goes through the tip-adjust service. The response shape and handling are the same as for
        // capture.
        serviceFactory.createTipAdjustService().execute(transactionParameters, new HttpServiceListener() {

            public void handleResponse(BackendTransactionInBodyServicesResponseDTO response) {
                BaseTransaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());

                callback.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionInBodyServicesResponseDTO) response);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(error);
            }

        });

    }

    /**
     * Builds a metrics DTO from the profiler and passes it to metricsSender with the merchant
     * identifier and provider mode. Success is reported as soon as sendMetrics returns, and this
     * method never reports a failure.
     */
    @Override
    public void sendTransactionMetrics(@NotNull GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        BackendMetricsDTO backendMetricsDTO = dtoConversionHelper.createBackendMetricsDTO(profiler);
        metricsSender.sendMetrics(backendMetricsDTO, providerOptions.getMerchantIdentifier(), providerOptions.getProviderMode());
        // The listener may be null despite the annotation. Without it the metrics are still sent.
        if (listener != null) {
            listener.onOperationSuccess(this, null);
        }
    }

    /**
     * Sends the given DTO list through the metrics service. The response content is ignored, and
     * only success or failure reaches the optional listener.
     */
    @Override
    public void submitTransactionMetrics(@NotNull List<BackendMetricsDTO> backendMetricsDTOS, GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        ServiceFactory serviceFactory = backendServiceFactory;
        serviceFactory.createMetricsService().execute(backendMetricsDTOS, new HttpServiceListener() {

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                if (listener != null) {
                    // The outer processor is passed as the source, not the anonymous listener.
                    listener.onOperationSuccess(SydatraOnlineTransactionProcessor.this, null);
                }
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                if (listener != null) {
                    listener.onOperationFailure(SydatraOnlineTransactionProcessor.this, error);
                }
            }
        });
    }


    /**
     * Request the offline configuration from the backend and convert the response into a merchant details object
     * @param userLocale The user locale
     * @param callback The callback upon retrieval of the request
     */
    @Override
    public void requestOfflineConfiguration(@NotNull Locale userLocale, @NotNull final MerchantDetailsCallback callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // Goes through the account service. The response is cast to the offline configuration DTO,
        // and only its data is turned into merchant details.
        serviceFactory.createAccountService().execute(new HttpServiceListener() {

            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                BackendOfflineConfigurationDataDTO configurationData = (BackendOfflineConfigurationDataDTO) response;
                // A new converter is created for each response, sharing the injected conversion
                // helper.
                ConfigurationDtoToConfigurationConverter converter = new ConfigurationDtoToConfigurationConverter(dtoConversionHelper);
                MerchantDetails merchantDetails = converter.createMerchantDetailsFromDto(configurationData.getData());

                // The callback may be null. In that case the converted details are dropped.
                if (callback != null) {
                    callback.success(merchantDetails);
                }
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }

        });

    }

    /**
     * Submit a transactions batch for processing
     * @param batchIdentifier The batch identifier
     * @param transactions The transactions that are to be submitted
     * @param callback The callback upon retrieval of the request
     */
    @Override
    public void submitTransactionsBatch(@NotNull String batchIdentifier, @NotNull List<? extends BaseTransaction> transactions, @NotNull final SubmittedTransactionsCallback callback) {

        ServiceFactory serviceFactory = this.backendServiceFactory;

        // The batch identifier and the transaction list are passed to the batch service together
        // as one request.
        serviceFactory.createBatchService().execute(batchIdentifier, transactions, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {

                // This conversion uses a new DTOConversionHelper instance rather than the injected
                // field.
                SubmittedTransactionConverter converter = new SubmittedTransactionConverter(new DTOConversionHelper());
                // Unchecked cast: a response of another type throws ClassCastException and no
                // callback is called.
                List submittedTransactions = converter.createSubmittedTransactionsFromDTO((BackendBatchSubmissionResponseDTO) response);

                callback.success(submittedTransactions);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Execute a DCC lookup by submitting a base transaction to the service and executing the operation
     * @param baseTransaction The base transaction which holds all the info
     * @param callback The DCC lookup callback
     */
    @Override
    public void dccLookup(@NotNull final BaseTransaction baseTransaction, @NotNull final DccCallback callback) {

        ServiceFactory serviceFactory = backendServiceFactory;

        // DCC lookup goes through the session service with the whole transaction.
        serviceFactory.createSessionService().execute(baseTransaction, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionServicesResponseDTO) response);
            }

            public void handleResponse(BackendTransactionServicesResponseDTO response) {
                // Converted without the embedded part. The DCC details come from the converted
                // transaction.
                BaseTransaction returnedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(response.getData());

                callback.success(returnedTransaction, returnedTransaction.getDccDetails());
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                // On failure the error is not passed on. The callback only receives onCancel.
                callback.onCancel();
            }
        });

    }

    /**
     * Increase the transaction amount after already having processed a transaction with pre-authorization
     * @param baseTransaction The parameters of the transaction which to increase the amount for
     * @param userLocale The user locale
     * @param callback The callback handling the result of the operation
     */
    @Override
    public void incrementalAuthorizationTransaction(@NotNull final TransactionParameters baseTransaction, @NotNull Locale userLocale, @NotNull final TransactionOperationCallback callback) {

        ServiceFactory serviceFactory = backendServiceFactory;
        // Incremental authorization goes through the settlement service. The response holds the
        // transaction directly in data.
        serviceFactory.createSettlementService().execute(baseTransaction, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionInBodyServicesResponseDTO) response);
            }

            public void handleResponse(BackendTransactionInBodyServicesResponseDTO response) {
                BaseTransaction returnedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());

                callback.success(returnedTransaction);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Refunds a transaction using the given version of the refund API
     * @param baseTransaction The parameters of the refund
     * @param version The version of the refund API
     * @param callback The callback handling the completion of the operation
     */
    private void refundWithVersion(@NotNull final TransactionParameters baseTransaction, @NotNull String version, @NotNull final TransactionCompletionCallback callback) {

        // Shared by both refund entry points. Only the version string differs between calls.
        ServiceFactory serviceFactory = backendServiceFactory;
        serviceFactory.createRefundService().execute(baseTransaction, version, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(BackendService service, Object response) {
                handleResponse((BackendTransactionInBodyServicesResponseDTO) response);
            }

            public void handleResponse(BackendTransactionInBodyServicesResponseDTO response) {
                // The converted transaction from the response is what success receives, not the
                // parameters that were passed in.
                BaseTransaction returnedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());

                callback.success(returnedTransaction);
            }

            @Override
            public void onHTTPServiceFailure(BackendService service, MposError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Executes a lookup for surcharges for the given transaction.
     * @param transaction the transaction to apply the surcharge lookup to.
     * @param surchargeLookupListener listener for the surcharge result or the potential error
     */
    @Override
    public void surchargeLookup(@NotNull BaseTransaction transaction, @NotNull SurchargeLookupListener surchargeLookupListener) {

        // Runs in the processor's unconfined scope with the backend operation service. The result
        // or error reaches surchargeLookupListener.
        SurchargeLookup.launchSurchargeLookup(coroutineScope, backendOperationService, transaction, surchargeLookupListener);

    }
}
