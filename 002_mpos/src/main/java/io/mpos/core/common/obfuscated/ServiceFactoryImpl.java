/*
 * Builds each backend request service from one set of shared dependencies given at construction.
 * Every create method makes a new instance. The services shown keep their listener, endpoint and
 * identifiers in instance fields set for each request, so fresh instances stop callers from
 * overwriting each other's request state. Device information, provider options and the service
 * context go to every service. The DTO helper, offline converter and receipt parameters go only to
 * the services whose constructors ask for them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.transactionprovider.FilterParameters;

public class ServiceFactoryImpl implements ServiceFactory {

    private DeviceInformation deviceInformation;
    private ProviderOptions providerOptions;
    private DTOConversionHelper dtoHelper;
    private TransactionToOfflineTransactionDtoConverter offlineConverter;
    /**
     * The same instance is handed to every service that builds a fields or receipt query, so all
     * of them read the same receipt parameters.
     */
    private ReceiptParameters queryContext;

    /**
     * Passed to the base-class constructor of every service, along with device information and
     * provider options.
     */
    private final BackendServiceContext serviceConfig;
    private final Profiler profiler;

    public ServiceFactoryImpl(final DeviceInformation deviceInformation,
                              final ProviderOptions providerOptions,
                              final BackendServiceContext serviceConfig,
                              final DTOConversionHelper dtoHelper,
                              final TransactionToOfflineTransactionDtoConverter offlineConverter,
                              final ReceiptParameters queryContext,
                              final Profiler profiler) {

        super();
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.dtoHelper = dtoHelper;
        this.offlineConverter = offlineConverter;
        this.queryContext = queryContext;
        this.serviceConfig = serviceConfig;
        this.profiler = profiler;
    }

    @Override
    public CaptureTransactionService createCaptureService() {
        return new CaptureTransactionService(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }

    @Override
    public DccLookupService createSessionService() {
        return new DccLookupService(deviceInformation, providerOptions, serviceConfig, dtoHelper);
    }

    @Override
    public ExecuteTransactionService createVoidService() {
        // Builds an ExecuteTransactionService and gives it the DTO helper and receipt parameters.
        return new ExecuteTransactionService(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }

    @Override
    public VoidFinalizeService createFinalizeService() {
        return new VoidFinalizeService(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }

    @Override
    public OfflineConfigurationService createAccountService() {
        // Needs only the three shared dependencies, like the services from createKeyService and
        // createMetricsService.
        return new OfflineConfigurationService(deviceInformation, providerOptions, serviceConfig);
    }

    @Override
    public TransactionSessionService createKeyService() {
        return new TransactionSessionService(deviceInformation, providerOptions, serviceConfig);
    }

    @Override
    public GetTransactionService createTransactionRetrievalService()  {
        // Builds the same service, with the same arguments, as createTransactionLookupService.
        return new GetTransactionService(deviceInformation, providerOptions, serviceConfig, queryContext);
    }

    @Override
    public RefundTransactionService createRefundService() {
        return new RefundTransactionService(deviceInformation, providerOptions, serviceConfig, queryContext);
    }

    @Override
    public CreateAndExecuteTransactionService createTransactionSessionService() {
        return new CreateAndExecuteTransactionService(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }

    @Override
    public TransactionRegistrationService createRegistrationService() {
        return new TransactionRegistrationService(deviceInformation, providerOptions, serviceConfig, dtoHelper);
    }

    @Override
    public SubmitMetricsService createMetricsService() {
        return new SubmitMetricsService(deviceInformation, providerOptions, serviceConfig);
    }

    @Override
    public BatchSubmissionService createBatchService() {
        // The only service that gets the offline converter, which turns stored transactions into
        // the batch request.
        return new BatchSubmissionService(deviceInformation, providerOptions, serviceConfig, offlineConverter);
    }

    @Override
    public TipAdjustService createTipAdjustService()  {
        return new TipAdjustService(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }

    @Override
    public VoidFinalizeService2 createVoidFinalizeService() {
        return new VoidFinalizeService2(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }

    @Override
    public SendReceiptService createReceiptService(String transactionIdentifier, String receiptRecipient) {
        // The transaction identifier and recipient are fixed into this service. Its constructor
        // also reads the receipt parameters to build the endpoint, so the endpoint reflects their
        // state at the time of this call.
        return new SendReceiptService(deviceInformation, providerOptions, serviceConfig, transactionIdentifier, receiptRecipient, queryContext);
    }

    @Override
    public TransactionListService createTransactionListService(FilterParameters filterParameters, boolean fetchFullDetails, int offset, int limit) {
        // The constructor turns the paging and filter values into the endpoint, so each different
        // list request needs a new service.
        return new TransactionListService(deviceInformation, providerOptions, serviceConfig, filterParameters, fetchFullDetails, offset, limit, queryContext);
    }

    @Override
    public GetTransactionService createTransactionLookupService() {
        return new GetTransactionService(deviceInformation, providerOptions, serviceConfig, queryContext);
    }

    @Override
    public IncrementalAuthorizationService createSettlementService() {
        // Builds an IncrementalAuthorizationService and gives it the DTO helper and receipt
        // parameters.
        return new IncrementalAuthorizationService(deviceInformation, providerOptions, serviceConfig, dtoHelper, queryContext);
    }
}
