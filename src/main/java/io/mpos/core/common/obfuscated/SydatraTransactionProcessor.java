/*
 * Implements the online processor operations as backend requests: transaction lookups, register
 * and execute, finalize, void, refund, capture, tip adjust, incremental authorization, DCC lookup,
 * metrics, offline configuration and batch submission. Two success paths also change shared state
 * before notifying: session lookup and registration. Both store the raw whitelist reader list in
 * whitelistCache under the merchant identifier and set the converted whitelist and processing
 * options on configuration. Responses come in two shapes. In-body DTOs carry the transaction
 * directly in getData(). Services DTOs nest it under getData().getTransaction() or are converted
 * from the whole data section. Metrics go through metricsSender or through a backend request,
 * depending on a feature toggle.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.SdkFeatureToggle;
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
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.offline.SubmittedTransaction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Online processor that maps each operation to one backend request built by
 * RequestFactoryInterface. Each request's callback casts the untyped response to the DTO that
 * request returns, converts it with dtoConversionHelper and passes the result to the caller's
 * listener. Failures go to the listener with the MposError as received.
 */
public class SydatraTransactionProcessor implements OnlineTransactionProcessor {

    @SuppressWarnings("unused")
    private final String TAG = "SydatraTransactionProcessor";
    
    /**
     * Supplies the merchant identifier, which is the whitelist cache key and is also sent with
     * metrics, and the provider mode sent with metrics. Both are read at the time of each call.
     */
    private ProviderOptions providerOptions;
    /**
     * Converts every response DTO into SDK objects and builds the metrics DTO from the profiler.
     * Batch submission does not use it: it builds its own DTOConversionHelper for its converter.
     */
    private DTOConversionHelper dtoConversionHelper;
    /**
     * Written only by the session lookup and registration success paths. It receives the raw
     * whitelist reader DTO list, not the converted set.
     */
    private WhitelistCache whitelistCache;
    /**
     * Shared with the rest of the provider. The setters for whitelist accessories and processing
     * options change it for every later reader.
     */
    private AbstractConfiguration configuration;
    /**
     * Every operation calls exactly one factory method on this object per invocation to get the
     * request it sends.
     */
    private RequestFactoryInterface backendService;
    /**
     * Only used when the metrics-sender feature toggle is on.
     */
    private final MetricsSenderBoundary metricsSender;
    /**
     * Read only to build the metrics DTO on the toggle path of sendTransactionMetrics.
     */
    private final Profiler profiler;
    @SuppressWarnings("unused")
    private final VoidQueue voidQueue;
    /**
     * Checked on every sendTransactionMetrics call. A toggle change therefore takes effect on the
     * next call, without rebuilding this processor.
     */
    private final FeatureToggleManager featureToggleManager;

    public SydatraTransactionProcessor(Configuration configuration, WhitelistCache whitelistCache, ProviderOptions providerOptions,
                                        FeatureToggleManager featureToggleManager, DTOConversionHelper dtoConversionHelper, RequestFactoryInterface factory,
                                        MetricsSenderBoundary metricsSender, Profiler profiler, VoidQueue voidQueue) {
        // The cast means a Configuration that is not an AbstractConfiguration fails here with a
        // ClassCastException. The success handlers need the AbstractConfiguration setters for the
        // whitelist and processing options.
        this.configuration = (AbstractConfiguration) configuration;
        // The remaining collaborators are stored as given, with no null checks. A null one fails
        // only when the operation that uses it runs.
        this.whitelistCache = whitelistCache;
        this.providerOptions = providerOptions;
        this.dtoConversionHelper = dtoConversionHelper;
        this.backendService = factory;
        this.metricsSender = metricsSender;
        this.profiler = profiler;
        this.voidQueue = voidQueue;
        this.featureToggleManager = featureToggleManager;
    }

    @Override
    public void lookupTransactionWithSessionIdentifier(@NotNull String sessionIdentifier, @NotNull String accessorySerialNumber, @NotNull final TransactionWithCapabilitiesListener listener) {
        // The session identifier and the accessory serial number both go into the account request.
        // Only the session identifier is echoed back to the listener.
        backendService.createAccountRequest().fetchTransactionSession(sessionIdentifier, accessorySerialNumber, new HttpServiceListener() {

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The response object must be a BackendTransactionServicesResponseDTO. Any other
                // type throws ClassCastException and the listener is never called.
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            // Cache and configuration are updated before the listener runs. Code reacting to
            // success therefore already sees the new whitelist and processing options. getData()
            // is read without a null check, so it must be present.
            public void handleSuccess(BackendTransactionServicesResponseDTO responseDTO) {
                // The cache keeps the raw reader DTO list keyed by merchant identifier. The
                // configuration gets the converted set on the next lines.
                whitelistCache.put(providerOptions.getMerchantIdentifier(), responseDTO.getData().getWhitelistReaders());
                // Raw Set and List types are used here, so the compiler checks no element types.
                // What the set holds depends entirely on the helper.
                Set whitelist = dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(responseDTO.getData().getWhitelistReaders());
                configuration.setWhitelistAccessories(whitelist);

                // Processing options come from the same data section as the whitelist. A new
                // container is built and set on each successful lookup.
                ProcessingOptionsContainer container = dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(responseDTO.getData().getProcessingOptions());
                configuration.setProcessingOptionsContainer(container);

                
                // This overload converts the whole data DTO. The executing calls further down
                // unwrap getData().getTransaction() instead.
                Transaction transaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(responseDTO.getData());                
                // The transaction is converted from getData() alone, while the capabilities come
                // only from getEmbedded(). The two converters never see each other's section.
                AdditionalAccessoryCapabilities accessoryCapabilities = dtoConversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(responseDTO.getEmbedded());
                listener.success(sessionIdentifier, transaction, accessoryCapabilities);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // The session identifier is echoed on failure as well, so callers can match the
                // result to their request.
                listener.failure(sessionIdentifier, mposError);
            }
            
        });
    }

    @Override
    public void lookupTransactionByIdentifierWithReducedTimeout(@NotNull final String transactionIdentifier, @NotNull Locale locale, @NotNull final TransactionWithCapabilitiesListener listener) {
        // Only the identifier goes into the request. The listener gets it back on success and on
        // failure.
        backendService.createTransactionGetRequest().getTransaction(transactionIdentifier, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // This request returns the in-body DTO shape, unlike the session lookup, which
                // returns the services shape.
                handleSuccess((BackendTransactionInBodyServicesResponseDTO)response);
            }

            // In-body responses carry the transaction directly in getData(), with related objects
            // in getEmbedded().
            public void handleSuccess(BackendTransactionInBodyServicesResponseDTO response) {
                Transaction createdTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());
                
                // This lookup always reports capabilities built with false, whatever the response
                // contains.
                AdditionalAccessoryCapabilities additionalAccessoryCapabilities = new AdditionalAccessoryCapabilities(false);
                listener.success(transactionIdentifier, createdTransaction, additionalAccessoryCapabilities);
                
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.failure(transactionIdentifier, mposError);
            }
        });
    }

    @Override
    public void registerAndExecuteTransaction(@NotNull final Transaction registerAndExecuteTransaction, @NotNull AccountParameters accountParameters, @NotNull Locale locale, @NotNull final TransactionStatusListener listener) {
        // The caller's transaction and account parameters go out together in one
        // create-and-execute request.
        backendService.createAndExecuteRequest().createAndExecute(registerAndExecuteTransaction, accountParameters, new HttpServiceListener() {
           
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            // The listener receives the backend's transaction, not the instance that was passed
            // in.
            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                // This call passes the data section and the embedded section to the two-argument
                // overload. The session lookup passes only the data section.
                Transaction transaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(response.getData(), response.getEmbedded());
                listener.onSuccess(transaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // On failure the caller's original transaction is handed back unchanged.
                listener.onFailure(registerAndExecuteTransaction, mposError);
            }
        });
    }

    @Override
    public void executeTransaction(@NotNull final Transaction transaction, @NotNull AccountParameters accountParameters, @NotNull Locale locale, @NotNull final TransactionStatusListener processorExecuteListener) {
        // This overload sends the account parameters through executeWithAccount. The overload
        // without them calls execute on the same kind of request.
        backendService.createTransactionCancelRequest().executeWithAccount(transaction, accountParameters, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
                
            }

            // Services responses nest the transaction under getData().getTransaction(). In-body
            // responses do not.
            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                Transaction createdTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(),response.getEmbedded());
                processorExecuteListener.onSuccess(createdTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // The listener gets the instance the caller passed in, which this method does not
                // change.
                processorExecuteListener.onFailure(transaction, mposError);
            }
        });
    }

    @Override
    public void executeTransaction(@NotNull final Transaction transaction, @NotNull Locale locale, @NotNull final TransactionStatusListener listener) {
        String transactionSummary = "Transaction: " + transaction;
        // Same request kind and same success conversion as the account-parameter overload, but no
        // account parameters are sent.
        backendService.createTransactionCancelRequest().execute(transaction,new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            // Success replaces the caller's transaction with a new one converted from the
            // response.
            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                Transaction foundTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(),response.getEmbedded());
                listener.onSuccess(foundTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.onFailure(transaction, mposError);
            }
        });
    }

    @Override
    public void finalizeTransaction(@NotNull final Transaction transaction,@NotNull Locale locale, @NotNull final TransactionUpdateListener listener) {
        // The transaction is sent through finalizeVoidTransaction on the request from
        // createProviderModeRequest.
        backendService.createProviderModeRequest().finalizeVoidTransaction(transaction, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            // The finalized state comes from the response. The passed-in transaction is only
            // returned on failure.
            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                Transaction newTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(),response.getEmbedded());
                listener.onSuccess(newTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.onFailure(transaction, mposError);
            }
            
        });
    }

    @Override
    public void voidTransaction(@NotNull final Transaction transaction, @NotNull Locale locale, @NotNull final TransactionFailureListener listener) {
        // This void sends the full transaction object. The overload below sends only an identifier
        // and a status code.
        backendService.createVoidFinalizeRequest().voidTransaction(transaction, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                // The backend's post-void transaction is what the listener receives.
                Transaction finalizedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());
                listener.success(finalizedTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // The caller's transaction comes back on failure. The identifier-based void
                // reports null in the same case.
                listener.failure(transaction, mposError);
            }
        });
    }

    @Override
    public void voidTransaction(@NotNull String transactionIdentifier, @NotNull Locale locale, @NotNull AbortReason abortReason, @NotNull final TransactionFailureListener transactionProcessorVoidListener) {
        // The abort reason is sent as a status details code alongside the identifier.
        TransactionStatusDetailsCodes code = AbortReasonMapper.getStatusDetailsCode(abortReason);
        // The mapped code and the identifier are the only inputs sent. No Transaction object is
        // involved until the response is converted.
        backendService.createVoidFinalizeRequest().voidSession(transactionIdentifier, code, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                // Same conversion as the object-based void: the nested getData().getTransaction()
                // plus the embedded section.
                Transaction finalizedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData().getTransaction(), response.getEmbedded());
                transactionProcessorVoidListener.success(finalizedTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // Only an identifier is known here, so failure is reported with a null
                // transaction. Listeners must accept null.
                transactionProcessorVoidListener.failure(null, mposError);
            }
        });
    }

    @Override
    public void refundTransactionV2(@NotNull TransactionParameters transactionParameters, @NotNull Locale locale, @NotNull TransactionListener3 listener) {
        // Both refund entry points share one path. Only the API revision string differs: "v2" here
        // and "v2.1" below.
        refundTransactionWithVersion(transactionParameters, "v2", listener);
    }

    @Override
    public void refundTransactionV21(@NotNull TransactionParameters transactionParameters, @NotNull Locale locale, @NotNull TransactionListener3 listener) {
        // Identical to refundTransactionV2 apart from the revision string, which is passed on as
        // given.
        refundTransactionWithVersion(transactionParameters, "v2.1", listener);
    }

    @Override
    public void registerTransaction(@NotNull TransactionParameters transactionParameters, @NotNull AccessoryDetails accessoryDetails, @NotNull final TransactionCapabilitiesListener listener) {
        // Registration sends the transaction parameters together with the accessory details, so
        // the backend can return the reader whitelist and processing options.
        backendService.createRegistrationRequest().register(transactionParameters, accessoryDetails, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
                
            }

            // The whitelist is converted before it is cached. Neither step depends on the other,
            // but both finish before the listener runs.
            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                // getData() is read once and reused for the whitelist, the options and the
                // transaction. If data is null, the first use throws NullPointerException before
                // any cache or configuration change.
                BackendTransactionResponseDataDTO data = response.getData();
                List whitelistDTO = data.getWhitelistReaders();
                Set whitelistAccessories = dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(whitelistDTO);
                whitelistCache.put(providerOptions.getMerchantIdentifier(), whitelistDTO);

                configuration.setWhitelistAccessories(whitelistAccessories);
                ProcessingOptionsContainer container = dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(data.getProcessingOptions());
                configuration.setProcessingOptionsContainer(container);
                
                // As in the session lookup, the whole data section is converted and embedded is
                // used only for the capabilities.
                Transaction transaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(data);                
                AdditionalAccessoryCapabilities accessoryCapabilities = dtoConversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(response.getEmbedded());

                // This listener takes no identifier, so nothing is echoed back.
                listener.success(transaction, accessoryCapabilities);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // Only the error is passed on. This listener takes no request context.
                listener.failure(mposError);
            }
        });
    }

    @Override
    public void captureTransaction(@NotNull TransactionParameters transactionParameters, @NotNull Locale locale, @NotNull final TransactionListener2 listener) {
        // Capture uses the request from createSessionRequest and returns an in-body DTO.
        backendService.createSessionRequest().capture(transactionParameters, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // A response that is not the in-body DTO throws ClassCastException, and the
                // listener is not called.
                handleSuccess((BackendTransactionInBodyServicesResponseDTO)response);
            }

            public void handleSuccess(BackendTransactionInBodyServicesResponseDTO responseDTO) {
                Transaction resultTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(responseDTO.getData(), responseDTO.getEmbedded());
                listener.success(resultTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.failure(mposError);
            }
        });
    }

    @Override
    public void tipAdjustTransaction(@NotNull TransactionParameters parameters, @NotNull Locale locale, @NotNull final TransactionResultListener2 listener) {
        // Tip adjustment sends the parameters as given. The adjusted transaction comes back in the
        // in-body shape.
        backendService.createTipAdjustRequest().tipAdjust(parameters, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionInBodyServicesResponseDTO)response);
                
            }

            public void handleSuccess(BackendTransactionInBodyServicesResponseDTO response) {
                Transaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());
                listener.success(responseTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                listener.failure(mposError);
            }
        });
    }
    
    @Override
    public void sendTransactionMetrics(@NotNull final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        // With the toggle on, metrics are built from the profiler and sent through metricsSender.
        // Without it they go through a profiled backend request.
        if (featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_METRICS_SENDER_JVM)) {
            // The metrics DTO reflects the profiler's state at the moment of this call.
            BackendMetricsDTO backendMetricsDTO = dtoConversionHelper.createBackendMetricsDTO(profiler);
            // The merchant identifier and provider mode go with the metrics so the sender can
            // attribute them.
            metricsSender.sendMetrics(backendMetricsDTO, providerOptions.getMerchantIdentifier(), providerOptions.getProviderMode());

            // Success is reported as soon as sendMetrics returns; nothing here waits for a
            // delivery result. The listener is null-checked despite the annotation, so null is
            // tolerated.
            if (listener != null) {
                listener.onOperationSuccess(this, null);
            }
        } else {
            // On this path the outcome comes from the HTTP callback. A null listener means the
            // result is simply dropped.
            backendService.createProfiledRequest().submitMetrics(new HttpServiceListener() {
                @Override
                public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                    if (listener != null) {
                        listener.onOperationSuccess(SydatraTransactionProcessor.this, null);
                    }
                }

                @Override
                public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                    if (listener != null) {
                        listener.onOperationFailure(SydatraTransactionProcessor.this, mposError);
                    }
                }
            });
        }
    }

    @Override
    public void submitTransactionMetrics(@NotNull List<BackendMetricsDTO> metricsDTOList, GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        // The whole list goes out in one request and gets one shared success or failure.
        backendService.createMetricsRequest().submitMetrics(metricsDTOList, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The listener is null-checked on both outcomes. A null listener means the request
                // still runs and the result is discarded.
                if (listener != null) {
                    listener.onOperationSuccess(SydatraTransactionProcessor.this, null);
                }
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                if (listener != null) {
                    listener.onOperationFailure(SydatraTransactionProcessor.this, mposError);
                }
            }
        });
    }

    @Override
    public void requestOfflineConfiguration(@NotNull Locale locale, @NotNull final MerchantDetailsListener listener) {
        // The request takes no arguments. The configuration is requested for the device the
        // factory is set up for.
        backendService.createDeviceRequest().fetchOfflineConfiguration(new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(HttpService service, Object response) {
                // The cast and the conversion run before the listener null check. A wrong response
                // type therefore still throws ClassCastException even when no listener was given.
                BackendOfflineConfigurationDataDTO responseDTO = (BackendOfflineConfigurationDataDTO) response;
                // A new converter is built for each response, wrapping the shared helper.
                ConfigurationDtoToConfigurationConverter configConverter = new ConfigurationDtoToConfigurationConverter(dtoConversionHelper);
                MerchantDetails merchantDetails = configConverter.createMerchantDetailsFromDto(responseDTO.getData());
                if (listener != null) {
                    listener.success(merchantDetails);
                }
            }


            @Override
            public void onHTTPServiceFailure(HttpService service, MposError error) {
                if (listener != null) {
                    listener.failure(error);
                }
            }
        });
    }

    @Override
    public void submitTransactionsBatch(@NotNull String terminalId, @NotNull List<? extends Transaction> batchTransactions, @NotNull final SubmittedTransactionsListener responseTransactions) {
        // The terminal identifier and the batch go to the request as given. An empty list is not
        // rejected here.
        backendService.createBatchRequest().submitBatch(terminalId, batchTransactions, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(HttpService service, Object response) {
                BackendBatchSubmissionResponseDTO responseDTO = (BackendBatchSubmissionResponseDTO) response;
                // The converter gets a newly constructed DTOConversionHelper, not the injected
                // field.
                SubmittedTransactionConverter submittedTransactionConverter = new SubmittedTransactionConverter(new DTOConversionHelper());
                List<SubmittedTransaction> transactionsFromBatch = submittedTransactionConverter.createSubmittedTransactionsFromDTO(responseDTO);
                // The converted list is passed on as returned, even when it is empty.
                responseTransactions.success(transactionsFromBatch);
            }

            @Override
            public void onHTTPServiceFailure(HttpService service, MposError error) {
                responseTransactions.failure(error);
            }
        });
    }

    @Override
    public void dccLookup(@NotNull Transaction transaction, @NotNull final DccListener listener) {
        // The caller's transaction goes to the DCC lookup request built by
        // createTransactionRequest.
        backendService.createTransactionRequest().lookupDcc(transaction, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(HttpService service, Object response) {
                handleSuccess((BackendTransactionServicesResponseDTO)response);
            }

            @Override
            public void onHTTPServiceFailure(HttpService service, MposError error) {
                // Every failure becomes onDccSkipped. The MposError is not passed on, so the
                // listener cannot tell a backend error from a skipped offer.
                listener.onDccSkipped();
            }

            // DCC details are read from the converted transaction. Whatever the converter leaves
            // there is what gets offered.
            public void handleSuccess(BackendTransactionServicesResponseDTO response) {
                // Only the data section is converted here. The embedded section of the response is
                // not read.
                Transaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionResponseDataDTO(response.getData());
                listener.onDccOffered(responseTransaction, responseTransaction.getDccDetails());
            }
        });
    }

    @Override
    public void incrementalAuthorizationTransaction(@NotNull TransactionParameters transactionParameters, @NotNull Locale locale, @NotNull final TransactionResultListener listener) {
        // Incremental authorization uses the request from createRecoveryRequest and returns the
        // in-body DTO shape.
        backendService.createRecoveryRequest().submitIncrementalAuthorization(transactionParameters, new HttpServiceListener() {
            @Override
            public void onHTTPServiceSuccess(HttpService service, Object response) {
                handleSuccess((BackendTransactionInBodyServicesResponseDTO)response);
            }

            @Override
            public void onHTTPServiceFailure(HttpService service, MposError error) {
                listener.failure(error);
            }

            public void handleSuccess(BackendTransactionInBodyServicesResponseDTO response) {
                // The result is built from the response alone. No transaction object from the
                // caller is passed on, on either outcome.
                Transaction responseTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.getData(), response.getEmbedded());
                listener.success(responseTransaction);
            }
        });
    }

    /**
     * Shared refund path. apiRevision selects the backend refund API variant and goes to the
     * request unchanged.
     */
    private void refundTransactionWithVersion(@NotNull TransactionParameters transactionParameters, @NotNull String apiRevision, @NotNull final TransactionListener3 listener) {
        // For example, refundTransactionV21 arrives here with apiRevision "v2.1", and that string
        // goes into refund unchanged.
        backendService.createRefundRequest().refund(transactionParameters, apiRevision, new HttpServiceListener() {
            
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                handleSuccess((BackendTransactionInBodyServicesResponseDTO)response);
            }
            
            public void handleSuccess(BackendTransactionInBodyServicesResponseDTO responseDTO) {
                // Refund responses use the in-body shape, so data is converted directly without
                // getTransaction().
                Transaction refundedTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(responseDTO.getData(), responseDTO.getEmbedded());
                listener.success(refundedTransaction);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError mposError) {
                // Failure carries only the error. The transaction parameters are not echoed.
                listener.failure(mposError);
            }
        });        
    }
}
