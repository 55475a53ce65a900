/*
 * Carries payment-accessory work to the backend: whitelist loading and provisioning, key
 * generation and retrieval, required configuration, software and firmware lists, a three-step
 * authentication exchange and update-step notices. Every operation builds a new service or loader
 * from the shared deviceInformation, providerOptions and httpExecutor. Each service's anonymous
 * HttpServiceListener casts the untyped response to the expected DTO, converts it with
 * dtoConversionHelper and calls the caller's listener. The whitelist cache is the only state
 * written here: updatePayment fills it and loadWhitelist hands it to the loader. No state in this
 * class enforces an order between calls, including the authentication steps named by their error
 * texts.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendAccessoryServicesResponseDTO;
import io.mpos.shared.processors.sydatra.services.response.dto.BackendDataStatusResponseDTO;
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

/**
 * Backend side of accessory operations. Each method sends one HTTP service request and converts
 * the DTO response for its listener. Methods that need a whitelisted accessory fail with
 * ACCESSORY_NOT_WHITELISTED before any request is sent when getWhitelistAccessory() returns null.
 */
public class SydatraAccessoryProcessor extends AccessoryOperations {

    /**
     * Passed to every service and to the loader. updatePayment also reads its merchant identifier
     * as the key for the whitelist cache.
     */
    private final ProviderOptions providerOptions;
    /**
     * Built here rather than injected. Every response callback of this processor shares it to turn
     * backend DTOs into domain objects.
     */
    private final DTOConversionHelper dtoConversionHelper;

    /**
     * Every service and the loader receive this executor, so all HTTP calls made by this class go
     * through it.
     */
    private final ServiceWrapper httpExecutor;
    /**
     * Passed unchanged to every service and to the loader. Nothing in this class reads it
     * directly.
     */
    private final DeviceInformation deviceInformation;
    /**
     * Only updatePayment writes to it; loadWhitelist just hands it to WhitelistAccessoriesLoader.
     * The two therefore share readers keyed by merchant identifier.
     */
    private final WhitelistCache whitelistCache;
    /**
     * Nothing in this class uses it except the WhitelistAccessoriesLoader built in loadWhitelist.
     */
    private final Configuration configuration;

    /**
     * Stores the collaborators without calling any of them, so construction sends no request. All
     * work starts from the operation methods.
     */
    public SydatraAccessoryProcessor(
            Configuration configuration,
            WhitelistCache whitelistCache,
            DeviceInformation deviceInformation,
            ServiceWrapper httpExecutor,
            Provider provider,
            ProviderOptions providerOptions) {
        // The provider goes only to the superclass. This class keeps no reference of its own to
        // it.
        super(provider);

        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.httpExecutor = httpExecutor;

        // One helper per processor, never replaced afterwards. Every conversion done by this
        // processor goes through this single instance.
        this.dtoConversionHelper = new DTOConversionHelper();
        this.whitelistCache = whitelistCache;
        this.configuration = configuration;
    }

    /**
     * Runs WhitelistAccessoriesLoader on a Bolts background thread because the loader blocks until
     * its HTTP call answers. A fresh loader is built per call, and the loader's latch supports
     * only one fetch per instance.
     */
    @Override
    public void loadWhitelist(GenericOperationSuccessFailureListener<AccessoryOperations,
            Set<WhitelistAccessory>> listener) {
        // The loader receives the cache and configuration, which the service in handleRequest does
        // not. The continuation calls the listener at most once: either the failure path right
        // below, or one success or failure taken from the result holder.
        Task.callInBackground(new WhitelistAccessoriesLoader(deviceInformation, providerOptions, configuration,
                httpExecutor, whitelistCache)).continueWith(task -> {
            // Covers cancellation or an exception thrown inside the loader. Backend errors do not
            // arrive here; they come back inside the result holder.
            if (task.isCancelled() || task.isFaulted()) {
                // The thrown exception is wrapped, so the listener always sees an MposError,
                // whatever the loader threw.
                listener.onOperationFailure(this, new DefaultMposError(task.getError()));
                // Returning here keeps the holder cast below from running on a task that has no
                // result.
                return null;
            }
            // Unchecked cast. The loader's call() returns this holder type, with the error in the
            // second value on failure.
            TwoValueHolder<Set<WhitelistAccessory>, MposError> result =
                    (TwoValueHolder<Set<WhitelistAccessory>, MposError>) task.getResult();
            // A null error means success, even when the accessory set is empty.
            if (result.getSecond() == null) {
                // The loader already produced domain objects, so no conversion happens on this
                // path.
                listener.onOperationSuccess(this, result.getFirst());
            } else {
                listener.onOperationFailure(this, result.getSecond());
            }
            // loadWhitelist discards the continuation task, so callers learn the outcome only
            // through the listener.
            return null;
        });
    }

    /**
     * Always asks the backend. Unlike the loader, it neither reads nor fills the whitelist cache
     * and leaves the configuration untouched. Processing options go to the listener instead.
     */
    @Override
    public void handleRequest(WhitelistListener listener) {
        WhitelistedAccessoriesService whitelistedAccessoriesService = new WhitelistedAccessoriesService(
                deviceInformation,
                providerOptions,
                httpExecutor);
        whitelistedAccessoriesService.execute(new HttpServiceListener() {
            // Both the reader set and the processing options come from the same data block of one
            // response. The listener gets them together in a single onWhitelist call.
            private void onSuccess(BackendWhitelistedAccessoriesServiceResponseDTO dataDto) {
                Set<WhitelistAccessory> accessorySet = dtoConversionHelper
                        .createWhitelistAccessoriesFromBackendWhitelistReadersDTO(dataDto.getData().getWhitelistReaders());
                // The processing options go only to the listener. Nothing in this class stores
                // them in the configuration or the cache.
                ProcessingOptionsContainer processingOptions = dtoConversionHelper.
                        createProcessingOptionsFromProcessingOptionsDTO(dataDto.getData().getProcessingOptions());
                listener.onWhitelist(accessorySet, processingOptions);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // The service's error is forwarded unchanged, without the DefaultMposError
                // wrapping used on the loader path.
                listener.onError(error);
            }

            // The service hands back an untyped response. A different DTO type would throw
            // ClassCastException in this callback.
            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                onSuccess((BackendWhitelistedAccessoriesServiceResponseDTO) response);
            }

        });
    }

    /**
     * Requests key generation for the whitelisted accessory. The data map is wrapped and converted
     * into the payload sent along with the accessory identifier.
     */
    @Override
    public void startPayment(Map<String, Object> data, PaymentAccessory paymentAccessory, final AccessoryKeysListener listener) {
        // The guard runs before the payload is built, so the data map is never converted when the
        // accessory is not whitelisted.
        WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request keys. Accessory not whitelisted"));
            return;
        }

        // The raw map is wrapped first and then converted into the payload DTO that the key
        // generation service is built with.
        AccessoryKeysWrapper keysWrapper = new AccessoryKeysWrapper(data);
        BackendGenerateKeysAccessoryServicePayloadDTO payload =
                dtoConversionHelper.createGenerateKeysAccessoryServicePayloadFromWrapper(keysWrapper);
        // The backend gets the whitelist identifier, not the accessory object. Every guarded
        // method in this class sends that same identifier.
        AccessoryKeyGenerationService accessoryKeysService = new AccessoryKeyGenerationService(deviceInformation, providerOptions, httpExecutor, whitelistAccessory.getIdentifier(), payload);
        accessoryKeysService.generateKeys(new HttpServiceListener() {
            public void onSuccess(BackendGenerateKeysAccessoryServiceResponseDTO responseDTO) {
                // Key generation and key retrieval answer with separate DTO types, each with its
                // own conversion. Both end as AccessoryKeys for onKeys.
                AccessoryKeys accessoryKeyResponse = dtoConversionHelper.createAccessoryKeysFromGenerateAccessoryServiceResponse(responseDTO);
                listener.onKeys(accessoryKeyResponse);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // The MposError from the service reaches onError unchanged, just as the guard's
                // own error does.
                listener.onError(error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The response is cast and then converted, so onKeys is only ever called with
                // converted AccessoryKeys.
                onSuccess((BackendGenerateKeysAccessoryServiceResponseDTO) response);
            }
        });
    }

    /**
     * Fetches existing keys for the accessory without a payload. The same listener type as
     * startPayment receives the result.
     */
    @Override
    public void finishPayment(PaymentAccessory paymentAccessory, final AccessoryKeysListener listener) {
        // The guard and its error text match startPayment exactly, so the message alone does not
        // tell which of the two methods failed.
        WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request keys. Accessory not whitelisted"));
            return;
        }

        AccessoryKeysService accessoryKeysService = new AccessoryKeysService(deviceInformation, providerOptions, httpExecutor, whitelistAccessory.getIdentifier());
        accessoryKeysService.fetchKeys(new HttpServiceListener() {
            public void onSuccess(BackendGetKeysAccessoryServiceResponseDTO responseDTO) {
                AccessoryKeys accessoryKeyResponse = dtoConversionHelper.createAccessoryKeysFromGetKeysAccessoryServiceResponse(responseDTO);
                // As in startPayment, the keys reach onKeys in one call. The caller cannot tell
                // which service produced them.
                listener.onKeys(accessoryKeyResponse);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                listener.onError(error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                onSuccess((BackendGetKeysAccessoryServiceResponseDTO) response);
            }
        });
    }

    /**
     * Requests the accessory's required configuration and reports it as a list of requirements.
     */
    @Override
    public void abortPayment(PaymentAccessory paymentAccessory, final WhitelistRequirementsListener listener) {
        // The whitelist entry is read once into a final local. Only its identifier travels with
        // the request.
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request configuration. Accessory not whitelisted"));
            return;
        }

        AccessoryRequiredConfigurationService accessoryPreConfigurationService = new AccessoryRequiredConfigurationService(deviceInformation, providerOptions, httpExecutor, whitelistAccessory.getIdentifier());
        accessoryPreConfigurationService.fetchRequiredConfiguration(new HttpServiceListener() {
            public void onSuccess(BackendAccessoryServicesResponseDTO dto) {
                // Only the files list inside the response data is converted. No other field of the
                // response is read.
                List<WhitelistAccessoryRequirement> requirements = dtoConversionHelper.createWhitelistAccessoryRequirementsFromBackendDTO(dto.getData().getFiles());
                listener.onRequirements(requirements);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // Same error path as the key methods: the service's MposError goes to onError
                // unchanged.
                listener.onError(error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                onSuccess((BackendAccessoryServicesResponseDTO) response);
            }
        });
    }

    /**
     * Requests the software the accessory requires. The response is converted in the same way as
     * configuration and firmware requirements.
     */
    @Override
    public void verifyPayment(PaymentAccessory paymentAccessory, final AccessoryRequirementsListener listener) {
        // The error text names software. That text is what sets this failure apart from the
        // configuration and firmware guards, which use the same error type.
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request software. Accessory not whitelisted"));
            return;
        }

        // Built like the service in abortPayment except for the class. Both send the identifier
        // and read back the same DTO type.
        RequiredSoftwareService accessoryRequiredSoftwareService = new RequiredSoftwareService(deviceInformation, providerOptions, httpExecutor, whitelistAccessory.getIdentifier());
        accessoryRequiredSoftwareService.execute(new HttpServiceListener() {
            public void onSuccess(BackendAccessoryServicesResponseDTO dto) {
                List<WhitelistAccessoryRequirement> requirements = dtoConversionHelper.createWhitelistAccessoryRequirementsFromBackendDTO(dto.getData().getFiles());
                listener.onRequirements(requirements);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                listener.onError(error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                onSuccess((BackendAccessoryServicesResponseDTO) response);
            }
        });
    }

    /**
     * The listener is keyed by the accessory, so failures also carry paymentAccessory.
     */
    @Override
    public void fetchWhitelistRequirements(PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
        // Unlike the earlier guards, failure goes through onOperationFailure with the accessory as
        // source.
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Cannot request firmware. Accessory not whitelisted"));
            return;
        }

        // This service takes the identifier per call through fetchRequiredFirmware rather than at
        // construction.
        AccessoryRequiredFirmwareService accessoryRequirementsService = new AccessoryRequiredFirmwareService(deviceInformation, providerOptions, httpExecutor);
        accessoryRequirementsService.fetchRequiredFirmware(whitelistAccessory.getIdentifier(), new HttpServiceListener() {
            public void onSuccess(BackendAccessoryServicesResponseDTO dto) {
                List<WhitelistAccessoryRequirement> requirements = dtoConversionHelper.createWhitelistAccessoryRequirementsFromBackendDTO(dto.getData().getFiles());
                // The accessory passed in is echoed as the source, so a listener that serves
                // several accessories can match each result to one of them.
                listener.onOperationSuccess(paymentAccessory, requirements);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // Same DTO type and conversion as the configuration and software requests. Only
                // the service and the listener shape differ.
                onSuccess((BackendAccessoryServicesResponseDTO) response);
            }
        });
    }

    /**
     * Provisions the device without the whitelist guard the other methods apply. The returned
     * whitelist replaces the cached readers for this merchant.
     */
    @Override
    public void updatePayment(PaymentAccessory device, final AccessoryWhitelistListener listener) {
        // The whole device is converted into the payload, so provisioning can run for an accessory
        // whose getWhitelistAccessory() is still null.
        BackendProvisionAccessoryPayloadDTO payload = dtoConversionHelper.createProvisionAccessoryPayloadDTO(device);
        ProvisionAccessoryService provisionAccessoryService =
                new ProvisionAccessoryService(payload, deviceInformation, providerOptions, httpExecutor);

        provisionAccessoryService.execute(new HttpServiceListener() {
            public void onSuccess(BackendWhitelistedAccessoriesServiceResponseDTO data) {
                // Caches the raw reader DTOs first, which is the form WhitelistAccessoriesLoader
                // reads back. Later loadWhitelist calls for this merchant then skip the backend.
                whitelistCache.put(providerOptions.getMerchantIdentifier(), data.getData().getWhitelistReaders());
                // Conversion runs after the cache write. The cache therefore already holds the new
                // readers even if conversion or the listener fails afterwards.
                Set<WhitelistAccessory> whitelist = dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(data.getData().getWhitelistReaders());
                // The listener receives the full converted set of readers from the response, not
                // just an entry for this device.
                listener.success(device, whitelist);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // Failures carry the device as well, matching the success call.
                listener.failure(device, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                onSuccess((BackendWhitelistedAccessoriesServiceResponseDTO) response);
            }
        });
    }

    /**
     * Fetches a server random for accessory authentication, delivered as Base64-decoded bytes.
     */
    @Override
    public void readData(PaymentAccessory paymentAccessory, final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot start accessory authentication. Accessory not whitelisted"));
            return;
        }

        AccessoryServerRandomService accessoryServerRandomService =
                new AccessoryServerRandomService(deviceInformation, providerOptions, httpExecutor, whitelistAccessory.getIdentifier());
        accessoryServerRandomService.execute(new HttpServiceListener() {
            public void onSuccess(BackendDataStatusResponseDTO dto) {
                String data = dto.getData();
                // A null or empty field is reported as SERVER_INVALID_RESPONSE instead of handing
                // on an empty byte array.
                if (data != null && data.length() != 0) {
                    // Only non-empty strings reach the decoder. The decoded bytes go to the
                    // listener as one array.
                    byte[] serverRandom = Helper.decodeBase64AsBytes(data);
                    listener.onOperationSuccess(paymentAccessory, serverRandom);
                } else {
                    // A null field and a zero-length string both end here, with the same error
                    // type and message.
                    listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE,
                            "No server random found."));
                }
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // Transport or backend failures skip the data check and reach the listener as the
                // service reported them.
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                onSuccess((BackendDataStatusResponseDTO) response);
            }
        });
    }

    /**
     * Sends the authentication challenge and returns the Base64-decoded session key bytes.
     */
    @Override
    public void authenticate(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge,
                             final GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot continue accessory authentication. Accessory not whitelisted"));
            return;
        }

        // The whole challenge object goes to this service, while authenticateAccessory passes only
        // the challenge's getData().
        SessionKeyService clientDeviceKeyService =
                new SessionKeyService(deviceInformation, providerOptions, httpExecutor, whitelistAccessory.getIdentifier(), authenticationChallenge);
        clientDeviceKeyService.execute(new HttpServiceListener() {
            public void onSuccess(BackendDataStatusResponseDTO dto) {
                // Unlike readData, no null or empty check comes first; the data field goes
                // straight to the decoder.
                byte[] sessionKeyResponse = Helper.decodeBase64AsBytes(dto.getData());
                listener.onOperationSuccess(paymentAccessory, sessionKeyResponse);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // Cast, then decode. The response must be a BackendDataStatusResponseDTO for this
                // callback to reach the listener.
                onSuccess((BackendDataStatusResponseDTO) response);
            }
        });
    }

    /**
     * Only the challenge's data is sent. Success carries no value, so the listener receives null.
     */
    @Override
    public void authenticateAccessory(PaymentAccessory paymentAccessory,
                                      AuthenticationChallenge authenticationChallenge,
                                      final GenericOperationSuccessFailureListener<Accessory, Void> listener) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onOperationFailure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot complete accessory authentication. Accessory not whitelisted"));
            return;
        }

        AccessoryAuthenticationService accessoryAuthenticationService =
                new AccessoryAuthenticationService(deviceInformation, providerOptions, httpExecutor,
                        whitelistAccessory.getIdentifier(), authenticationChallenge.getData());
        accessoryAuthenticationService.authenticate(new HttpServiceListener() {
            public void onSuccess() {
                listener.onOperationSuccess(paymentAccessory, null);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // Failures keep the accessory as source, like the success call and the guard
                // above.
                listener.onOperationFailure(paymentAccessory, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The response is neither cast nor read, so any success response completes this
                // step.
                onSuccess();
            }
        });
    }

    /**
     * Reports an update step to the backend. The listener is typed Void, so both callbacks pass
     * null as the source.
     */
    @Override
    public void processAccessoryRequest(AbstractPaymentAccessory paymentAccessory, UpdateSteps updateStep, final GenericOperationSuccessFailureListener<Void, Void> listener) {
        final WhitelistAccessory whitelistAccessory = paymentAccessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            listener.onOperationFailure(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,
                    "Cannot notify accessory was updated. Accessory not whitelisted"));
            return;
        }

        // The update step travels with the identifier in one request. The same service class
        // reports whatever step the caller passes.
        AccessoryUpdateNotificationService accessorySDKNotificationService =
                new AccessoryUpdateNotificationService(deviceInformation, providerOptions, httpExecutor,
                        whitelistAccessory.getIdentifier(), updateStep);
        accessorySDKNotificationService.execute(new HttpServiceListener() {
            public void onSuccess() {
                listener.onOperationSuccess(null, null);
            }

            @Override
            public void onHTTPServiceFailure(HttpService httpService, MposError error) {
                // The service error passes through with a null source, matching the guard's
                // failure call above.
                listener.onOperationFailure(null, error);
            }

            @Override
            public void onHTTPServiceSuccess(HttpService httpService, Object response) {
                // The response is discarded. Reaching this callback is the whole result.
                onSuccess();
            }
        });
    }
}
