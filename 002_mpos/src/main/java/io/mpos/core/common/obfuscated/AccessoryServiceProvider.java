/*
 * Runs accessory-related backend operations: fetching the accessory whitelist, generating and
 * reading keys, listing configuration, software and firmware files, provisioning, and reporting an
 * update. Each operation builds a request object from the shared device information, provider
 * options and request factory. It executes the request with an anonymous HttpServiceListener,
 * converts the response DTO through one shared DTOConversionHelper, and hands the result or
 * MposError to the caller's callback or listener. Every per-accessory operation except
 * provisioning first needs the accessory's WhitelistAccessory and fails at once with
 * ACCESSORY_NOT_WHITELISTED when it is null. The whitelist cache, keyed by merchant identifier, is
 * written on provisioning and read or filled by the background fetcher.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccessoryServiceProvider extends AbstractMockProvider {
    private final ProviderOptions providerOptions;
    /**
     * Handed unchanged to every request object and fetcher this class builds; it is never called
     * directly here.
     */
    private final BackendServiceContext requestFactory;
    /**
     * One converter instance shared by all response handlers of this provider, created in the
     * constructor rather than passed in.
     */
    private final DTOConversionHelper conversionHelper;
    private final DeviceInformation deviceInformation;
    /**
     * Keyed by merchant identifier: provisionAccessory writes the raw whitelist readers list into
     * it, and the fetcher built by the listener-based fetchWhitelistAccessories reads it first.
     */
    private final WhitelistCache whitelistCache;
    /**
     * Only passed on to WhitelistAccessoryFetcher, whose constructor casts it to
     * AbstractConfiguration, so it must be an AbstractConfiguration for the listener-based
     * whitelist fetch or that cast throws on the calling thread.
     */
    private final Configuration configuration;


    /**
     * The core provider goes to the superclass; the other collaborators are kept for building
     * requests and the fetcher.
     */
    public AccessoryServiceProvider(Configuration configuration, WhitelistCache whitelistCache,
                                    DeviceInformation deviceInformation, BackendServiceContext requestFactory,
                                    Provider core, ProviderOptions providerOptions) {
        super(core);
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.requestFactory = requestFactory;
        this.conversionHelper = new DTOConversionHelper();
        this.whitelistCache = whitelistCache;
        this.configuration = configuration;
    }

    /**
     * Listener-based whitelist fetch: returns at once and runs a new WhitelistAccessoryFetcher
     * through Bolts' callInBackground, because the fetcher blocks on a latch until the backend
     * answers. Unlike the callback overload below, this path serves from the cache when it has an
     * entry, and on a backend fetch it stores the processing options into the configuration.
     */
    @Override
    public void fetchWhitelistAccessories(final GenericOperationSuccessFailureListener<AbstractMockProvider, Set<WhitelistAccessory>> operationListener) {
        // A fresh fetcher is built for every call because its latch counts down once and is never
        // reset.
        Task.callInBackground(new WhitelistAccessoryFetcher(deviceInformation,
                                                            providerOptions,
                                                            configuration,
                                                            requestFactory,
                                                            whitelistCache))
                .continueWith(new Continuation<TwoValueHolder<Set<WhitelistAccessory>, MposError>, Void>() {
                    @Override
                    public Void then(Task<TwoValueHolder<Set<WhitelistAccessory>, MposError>> task) throws Exception {
                        // The task faults when the fetcher throws, for example on an interrupted
                        // latch wait; that exception is wrapped in a DefaultMposError for the
                        // listener.
                        if (task.isCancelled() || task.isFaulted()) {
                            operationListener
                                    .onOperationFailure(AccessoryServiceProvider.this, new DefaultMposError(task.getError()));
                            return null;
                        }
                        // The fetcher reports backend failures inside the holder instead of
                        // throwing, so a non-null second value is a failure even though the task
                        // itself succeeded.
                        TwoValueHolder<Set<WhitelistAccessory>, MposError> result = task.getResult();
                        if (result.getSecond() == null) {
                            // Reads the result from the task again; it is the same holder as
                            // result, so this is its first value, the accessory set.
                            operationListener
                                    .onOperationSuccess(AccessoryServiceProvider.this, task.getResult().getFirst());
                        } else {
                            operationListener
                                    .onOperationFailure(AccessoryServiceProvider.this, result.getSecond());
                        }
                        return null;
                    }
                });
    }

    /**
     * Callback-based whitelist fetch: sends the request directly, without reading or writing the
     * whitelist cache and without touching the configuration. It hands the converted processing
     * options to the callback together with the accessories.
     */
    @Override
    public void fetchWhitelistAccessories(final WhitelistAccessoriesCallback callback) {
        // A new request object per call; nothing about it is kept on this provider.
        WhitelistAccessoriesRequest request = new WhitelistAccessoriesRequest(deviceInformation, providerOptions, requestFactory);
        request.execute(new HttpServiceListener<BackendWhitelistedAccessoriesServiceResponseDTO>() {
            // Plain helper, not an override; onHTTPServiceSuccess delegates to it. The whitelist
            // readers and the processing options both come from the same data section of the
            // response.
            public void handleResponse(BackendWhitelistedAccessoriesServiceResponseDTO dto) {
                Set<WhitelistAccessory> whitelistAccessories =
                        conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(
                                dto.getData().getWhitelistReaders());

                ProcessingOptionsContainer processingOptionsContainer =
                        conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(
                                dto.getData().getProcessingOptions());
                callback.success(whitelistAccessories, processingOptionsContainer);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                callback.failure(error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendWhitelistedAccessoriesServiceResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Sends the caller's key map for the accessory's whitelist identifier and returns the
     * generated AccessoryKeys through the callback.
     */
    @Override
    public void generateKeys(Map<String, Object> keys, final PaymentAccessory paymentAccessory,
                             final AccessoryKeysCallback callback) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();

        // Without a whitelist entry there is no identifier to address the request to, so the
        // callback fails and nothing is sent.
        if (whitelistAccessory == null) {
            callback.failure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request keys. Accessory not whitelisted"));
            return;
        }

        // The caller's map is only wrapped here; the conversion helper turns the wrapper into the
        // payload DTO.
        AccessoryKeysWrapper accessoryKeysWrapper =
                new AccessoryKeysWrapper(keys);

        BackendGenerateKeysAccessoryServicePayloadDTO payload =
                conversionHelper
                        .createGenerateKeysAccessoryServicePayloadFromWrapper(accessoryKeysWrapper);

        // The whitelist identifier, not the payment accessory, selects which accessory the backend
        // generates keys for.
        GenerateAccessoryKeysRequest request =
                new GenerateAccessoryKeysRequest(deviceInformation,
                        providerOptions, requestFactory, whitelistAccessory.getIdentifier(), payload);
        // A failure from the request is forwarded unchanged; a success is converted before it
        // reaches the callback.
        request.execute(new HttpServiceListener<BackendGenerateKeysAccessoryServiceResponseDTO>() {
            public void handleResponse(BackendGenerateKeysAccessoryServiceResponseDTO dto) {
                // This local keys shadows the method parameter; it holds the converted response,
                // not the map the caller passed in.
                AccessoryKeys keys = conversionHelper.createAccessoryKeysFromGenerateAccessoryServiceResponse(dto);
                callback.success(keys);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                callback.failure(error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendGenerateKeysAccessoryServiceResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Same flow as generateKeys but with no payload: the request carries only the whitelist
     * identifier, and the response goes through the get-keys converter.
     */
    @Override
    public void getKeys(final PaymentAccessory paymentAccessory,
                        final AccessoryKeysCallback callback) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();

        if (whitelistAccessory == null) {
            callback.failure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request keys. Accessory not whitelisted"));
            return;
        }

        // The identifier is fixed in the constructor; execute only needs the listener.
        GetAccessoryKeysRequest request =
                new GetAccessoryKeysRequest(deviceInformation, providerOptions,
                        requestFactory, whitelistAccessory.getIdentifier());

        request.execute(new HttpServiceListener<BackendGetKeysAccessoryServiceResponseDTO>() {
            public void handleResponse(BackendGetKeysAccessoryServiceResponseDTO dto) {
                AccessoryKeys keys = conversionHelper.createAccessoryKeysFromGetKeysAccessoryServiceResponse(dto);
                callback.success(keys);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                callback.failure(error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendGetKeysAccessoryServiceResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Fetches the accessory's configuration files; the files list of the response becomes
     * WhitelistAccessoryRequirement entries for the callback.
     */
    @Override
    public void getConfiguration(final PaymentAccessory paymentAccessory,
                                 final AccessoryConfigurationCallback callback) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();

        if (whitelistAccessory == null) {
            callback.failure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request configuration. Accessory not whitelisted"));
            return;
        }

        AccessoryConfigurationRequest request =
                new AccessoryConfigurationRequest(deviceInformation,
                        providerOptions, requestFactory, whitelistAccessory.getIdentifier());

        // Only the files list of the response data is used.
        request.execute(new HttpServiceListener<BackendAccessoryServicesResponseDTO>() {
            public void handleResponse(BackendAccessoryServicesResponseDTO dto) {
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements =
                        conversionHelper
                                .createWhitelistAccessoryRequirementsFromBackendDTO(dto.getData().getFiles());

                callback.success(whitelistAccessoryRequirements);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                callback.failure(error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendAccessoryServicesResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Shares getConfiguration's response DTO and converter; only the request class, the callback
     * type and the failure message differ.
     */
    @Override
    public void getSoftware(final PaymentAccessory paymentAccessory,
                            final WhitelistAccessoryRequirementsCallback callback) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();

        if (whitelistAccessory == null) {
            callback.failure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request software. Accessory not whitelisted"));
            return;
        }

        AccessorySoftwareRequest request =
                new AccessorySoftwareRequest(deviceInformation, providerOptions,
                        requestFactory, whitelistAccessory.getIdentifier());

        request.execute(new HttpServiceListener<BackendAccessoryServicesResponseDTO>() {

            public void handleResponse(BackendAccessoryServicesResponseDTO dto) {
                List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements =
                        conversionHelper
                                .createWhitelistAccessoryRequirementsFromBackendDTO(dto.getData().getFiles());

                callback.success(whitelistAccessoryRequirements);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                callback.failure(error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendAccessoryServicesResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Unlike the other per-accessory calls, the identifier goes to execute rather than to the
     * request constructor. Results go to a listener whose source argument is always the payment
     * accessory, including on the not-whitelisted failure.
     */
    @Override
    public void getFirmware(final PaymentAccessory paymentAccessory,
                            final GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> operationListener) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();

        if (whitelistAccessory == null) {
            operationListener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot request firmware. Accessory not whitelisted"));
            return;
        }

        AccessoryFirmwareRequest request =
                new AccessoryFirmwareRequest(deviceInformation, providerOptions,
                        requestFactory);

        request.execute(whitelistAccessory.getIdentifier(), new HttpServiceListener<BackendAccessoryServicesResponseDTO>() {
            public void handleResponse(BackendAccessoryServicesResponseDTO dto) {
                List<WhitelistAccessoryRequirement> firmwareList =
                        conversionHelper
                                .createWhitelistAccessoryRequirementsFromBackendDTO(dto.getData().getFiles());
                operationListener.onOperationSuccess(paymentAccessory, firmwareList);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                operationListener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService, BackendAccessoryServicesResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Provisioning has no whitelist check: the payload is built from the whole accessory, and the
     * response carries a whitelist readers list just like the whitelist fetch.
     */
    @Override
    public void provisionAccessory(final PaymentAccessory paymentAccessory,
                                   final AccessoryProvisionCallback callback) {
        // Conversion happens before the request is built, so the payload reflects the accessory's
        // state at call time.
        BackendProvisionAccessoryPayloadDTO backendDto =
                conversionHelper.createProvisionAccessoryPayloadDTO(paymentAccessory);

        AccessoryProvisionRequest request =
                new AccessoryProvisionRequest(backendDto, deviceInformation,
                        providerOptions, requestFactory);

        request.execute(new HttpServiceListener<BackendWhitelistedAccessoriesServiceResponseDTO>() {
            public void handleResponse(BackendWhitelistedAccessoriesServiceResponseDTO dto) {
                // The raw readers list is cached under the merchant identifier before conversion,
                // so a later listener-based whitelist fetch is answered from the cache without a
                // request.
                whitelistCache.put(
                        providerOptions.getMerchantIdentifier(), dto.getData().getWhitelistReaders());

                Set<WhitelistAccessory> whitelistAccessories =
                        conversionHelper
                                .createWhitelistAccessoriesFromBackendWhitelistReadersDTO(dto.getData().getWhitelistReaders());
                // Success and failure both pass the accessory back, so the caller can match the
                // result to the accessory it provisioned.
                callback.success(paymentAccessory, whitelistAccessories);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                callback.failure(paymentAccessory, error);
            }

            @Override
            public void onHTTPServiceSuccess(BackendService backendService,
                                                BackendWhitelistedAccessoriesServiceResponseDTO dto) {
                handleResponse(dto);
            }
        });
    }

    /**
     * Reports to the backend that an accessory was updated, sending its whitelist identifier and
     * the operation params. The listener is typed Void, Void, so source and result are null on
     * every path.
     */
    @Override
    public void notifyAccessoryUpdated(AbstractPaymentAccessory paymentAccessory,
                                       AccessoryOperationParams accessoryOperationParams,
                                       final GenericOperationSuccessFailureListener<Void, Void> operationListener) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();

        if (whitelistAccessory == null) {
            operationListener.onOperationFailure(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot notify accessory was updated. Accessory not whitelisted"));
            return;
        }

        AccessoryUpdateNotificationRequest request =
                new AccessoryUpdateNotificationRequest(deviceInformation, providerOptions, requestFactory,
                        whitelistAccessory.getIdentifier(), accessoryOperationParams);

        // Only success or failure matters here; the body of the basic status response is not read.
        request.execute(new HttpServiceListener<BackendBasicStatusResponseDTO>() {

            @Override
            public void onHTTPServiceSuccess(BackendService backendService,
                                                BackendBasicStatusResponseDTO dto) {
                notifySuccess();
            }

            // Plain helper, not an override, called from onHTTPServiceSuccess.
            public void notifySuccess() {
                operationListener.onOperationSuccess(null, null);
            }

            @Override
            public void onHTTPServiceFailure(BackendService backendService, MposError error) {
                operationListener.onOperationFailure(null, error);
            }

        });
    }
}
