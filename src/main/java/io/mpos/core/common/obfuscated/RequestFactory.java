/*
 * Builds a fresh request or service object on every call, so listeners and endpoints set on one
 * never carry into another. Each object is wired with the shared device information, provider
 * options and service wrapper. It also receives whichever of the conversion helper, offline
 * converter, receipt parameters or profiler it needs. Each method's return type, not its name,
 * tells what it builds: for example, createSessionRequest returns a CaptureTransactionService.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.transactionprovider.FilterParameters;

/**
 * Factory for providing the correct request object.
 */
public class RequestFactory implements RequestFactoryInterface {


    private DeviceInformation deviceInformation;
    private ProviderOptions providerOptions;
    private DTOConversionHelper conversionHelper;
    private TransactionToOfflineTransactionDtoConverter offlineConverter;
    /**
     * This single receipt-parameters instance is passed to every request that asks for receipts.
     */
    private ReceiptParameters requestSettings;
    private final ServiceWrapper serviceWrapper;
    private final Profiler profiler;

    public RequestFactory(DeviceInformation deviceInformation,
                          ProviderOptions providerOptions,
                          ServiceWrapper serviceWrapper,
                          DTOConversionHelper conversionHelper,
                          TransactionToOfflineTransactionDtoConverter offlineConverter,
                          ReceiptParameters requestSettings,
                          Profiler profiler) {
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.conversionHelper = conversionHelper;
        this.offlineConverter = offlineConverter;
        this.requestSettings = requestSettings;
        this.serviceWrapper = serviceWrapper;
        this.profiler = profiler;
    }


    @Override
    public CaptureTransactionService createSessionRequest() {
        // Returns a CaptureTransactionService, which is given both the conversion helper and the
        // receipt parameters.
        return new CaptureTransactionService(deviceInformation, providerOptions, serviceWrapper, conversionHelper, requestSettings);
    }

    @Override
    public DccLookupService createTransactionRequest() {
        // Returns a DccLookupService; it receives no receipt parameters.
        return new DccLookupService(deviceInformation, providerOptions, serviceWrapper, conversionHelper);
    }

    @Override
    public ExecuteTransactionService createTransactionCancelRequest() {
        // Returns an ExecuteTransactionService, despite the cancel-request name.
        return new ExecuteTransactionService(deviceInformation, providerOptions, serviceWrapper, conversionHelper, requestSettings);
    }


    @Override
    public VoidFinalizeTransactionService createProviderModeRequest() {
        // Only the provider mode is passed from ProviderOptions; no other option reaches
        // VoidFinalizeTransactionService.
        return new VoidFinalizeTransactionService(deviceInformation, providerOptions.getProviderMode(), serviceWrapper, conversionHelper, requestSettings);
    }

    @Override
    public OfflineConfigurationService createDeviceRequest() {
        // Returns an OfflineConfigurationService, built from the three shared dependencies only.
        return new OfflineConfigurationService(deviceInformation, providerOptions, serviceWrapper);
    }

    @Override
    public TransactionSessionService createAccountRequest() {
        // Returns a TransactionSessionService, built from the shared dependencies only.
        return new TransactionSessionService(deviceInformation, providerOptions, serviceWrapper);
    }

    @Override
    public TransactionGetRequest createTransactionGetRequest() {
        // The receipt parameters let the fetched transaction come back with receipts.
        return new TransactionGetRequest(deviceInformation, providerOptions, serviceWrapper, requestSettings);
    }

    @Override
    public MetricsService createProfiledRequest() {
        // This is the only builder that passes the profiler.
        return new MetricsService(deviceInformation, providerOptions, serviceWrapper, conversionHelper, profiler);
    }

    @Override
    public RefundRequest createRefundRequest(){
        // The API version is not set here; it comes later through RefundRequest.refund.
        return new RefundRequest(deviceInformation, providerOptions, serviceWrapper, requestSettings);
    }

    @Override
    public CreateAndExecuteTransactionRequest createAndExecuteRequest() {
        return new CreateAndExecuteTransactionRequest(deviceInformation, providerOptions, serviceWrapper, conversionHelper, requestSettings);
    }

    @Override
    public TransactionRegistrationRequest createRegistrationRequest() {
        return new TransactionRegistrationRequest(deviceInformation, providerOptions, serviceWrapper, conversionHelper);
    }

    @Override
    public SubmitMetricsRequest createMetricsRequest() {
        return new SubmitMetricsRequest(deviceInformation, providerOptions, serviceWrapper);
    }

    @Override
    public SubmitBatchRequest createBatchRequest() {
        // This is the only builder that passes the offline converter, which SubmitBatchRequest
        // uses to build the batch DTO.
        return new SubmitBatchRequest(deviceInformation, providerOptions, serviceWrapper, offlineConverter);
    }

    @Override
    public TipAdjustRequest createTipAdjustRequest() {
        return new TipAdjustRequest(deviceInformation, providerOptions, serviceWrapper, conversionHelper, requestSettings);
    }


    @Override
    public VoidFinalizeRequest createVoidFinalizeRequest() {
        // As in createProviderModeRequest, only the provider mode is passed; VoidFinalizeRequest
        // extends ApiService and takes no ProviderOptions.
        return new VoidFinalizeRequest(deviceInformation, providerOptions.getProviderMode(), serviceWrapper, conversionHelper, requestSettings);
    }

    @Override
    public IncrementalAuthorizationService createRecoveryRequest() {
        // Returns an IncrementalAuthorizationService, despite the recovery name.
        return new IncrementalAuthorizationService(deviceInformation, providerOptions, serviceWrapper, conversionHelper, requestSettings);
    }

    @Override
    public SendReceiptRequest createSendReceiptRequest(String transactionIdentifier, String recipient) {
        // The identifier and recipient are bound here; SendReceiptRequest builds its endpoint and
        // payload in its constructor.
        return new SendReceiptRequest(deviceInformation, providerOptions, serviceWrapper, transactionIdentifier, recipient, requestSettings);
    }

    @Override
    public TransactionListRequest createTransactionListRequest(FilterParameters filterParameters, boolean withReceipt, int offset, int limit) {
        // The filter, receipt flag, offset and limit become the list query inside the
        // TransactionListRequest constructor.
        return new TransactionListRequest(deviceInformation, providerOptions, serviceWrapper, filterParameters,withReceipt, offset, limit, requestSettings);
    }

    @Override
    public TransactionGetRequest createProfiledTransactionGetRequest() {
        // Built the same way as createTransactionGetRequest; no profiler is passed.
        return new TransactionGetRequest(deviceInformation, providerOptions, serviceWrapper, requestSettings);
    }
}
