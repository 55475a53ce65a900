/*
 * Logs a merchant in on every SDK provider of the session. First, for each initialized provider,
 * it marks as disconnected each device whose connection goes through that provider's accessory
 * module provider, and hard-resets the provider. Then it initializes all providers with the
 * request's provider mode and merchant credentials. When identifier, secret and mode are all
 * present, it dispatches a new-credentials remote log event. Finally it replies with the device
 * list and, if configured, a location. An exception anywhere in these steps becomes a
 * PosExecutionException, and no OK response is sent.
 */
package io.sydatra.payserver.server.processor;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.request.LoginMerchantRequest;
import io.sydatra.payserver.bridge.model.message.response.LoginMerchantResponse;
import io.sydatra.payserver.bridge.model.message.response.LoginMerchantResponseInformation;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.log.RemoteLogEvent;
import io.sydatra.payserver.server.service.log.RemoteLogEventHandler;
import io.sydatra.payserver.server.service.resource.DeviceListComposer;
import io.sydatra.payserver.server.service.resource.DeviceRepository;
import io.sydatra.payserver.server.service.sdk.MerchantCredentials;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.setup.config.ConfigLoader;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginMerchantRequestProcessor implements MessageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(LoginMerchantRequestProcessor.class);

    private DeviceListComposer deviceListComposer;
    private ConfigLoader configLoader;
    private DeviceRepository deviceRepository;

    public static MessageType getMessageType() {
        return MessageType.LOGIN_MERCHANT_REQUEST;
    }

    @Inject
    public LoginMerchantRequestProcessor(DeviceListComposer deviceListComposer,
                                         ConfigLoader configLoader, DeviceRepository deviceRepository) {
        this.deviceListComposer = deviceListComposer;
        this.configLoader = configLoader;
        this.deviceRepository = deviceRepository;
    }

    @Override
    public void processMessage(Responder responder, final SessionData sessionData, MasterMessage message, Map<String, String> resourceParams) throws MessageProcessingException {
        LoginMerchantRequest request = message.getLoginMerchantRequest();
        // The same collection is walked twice: once for the reset pass and once for
        // initialization.
        Collection<SdkProvider> sdkProviders = sessionData.getSdkProviderRepository().getAll();
        try {
            sdkProviders.forEach(sdkProvider -> {
                // Uninitialized providers are skipped in the reset pass but are still initialized
                // below.
                if (!sdkProvider.isInitialized()) return;
                deviceRepository.getAll().forEach(device -> {
                    // Uses null checks, then identity (==) rather than equals. A device matches
                    // only when its connection holds the very same module provider object as this
                    // provider.
                    if (device.getDeviceConnection() != null &&
                            device.getDeviceConnection().getSdkAccessoryModuleProvider() != null &&
                            sdkProvider.getSdkAccessoryModuleProvider() != null &&
                            device.getDeviceConnection().getSdkAccessoryModuleProvider() == sdkProvider.getSdkAccessoryModuleProvider()) {
                        device.getDeviceConnection().setDisconnected();
                        // This runs once per matching device, so a provider whose module two
                        // devices share is hard-reset twice.
                        sdkProvider.hardReset();
                    }
                });
            });

            // Every provider gets the same mode and credentials, with a fresh MerchantCredentials
            // object built per provider.
            sdkProviders.stream().forEach(sdkProvider -> sdkProvider.initWithCredentials(request.getProviderMode(), new MerchantCredentials(request.getMerchantIdentifier(), request.getMerchantSecret())));

            // Dispatching happens inside the try and before the reply, so a failure here is
            // reported as a PosExecutionException instead of the OK response.
            sendNewCredentialsEvent(request);
            respondOk(responder, message);
        } catch (Exception e) {
            logger.info("Exception while executing initWithCredentials", e);
            throw new PosExecutionException(message, e);
        }
    }

    private void sendNewCredentialsEvent(LoginMerchantRequest request) {
        // Any null value suppresses the event; empty strings still pass.
        if (request.getMerchantIdentifier() == null || request.getMerchantSecret() == null || request.getProviderMode() == null) {
            return;
        }
        RemoteLogEventHandler.dispatch(new RemoteLogEvent.NewCredentials(request.getMerchantIdentifier(), request.getMerchantSecret(), request.getProviderMode()));
    }

    private void respondOk(Responder responder, MasterMessage originalMessage) {
        logger.info("Responding to login with status OK");
        MasterMessage masterMessage = ResponseMessageCreator.responseFor(originalMessage);
        LoginMerchantResponse loginMerchantResponse = new LoginMerchantResponse();

        // The location is added only when the runtime configuration has one. The configuration is
        // loaded once for this check and again to read the value.
        if (configLoader.loadRuntimeConfiguration().getLocation().isPresent()) {
            LoginMerchantResponseInformation information = new LoginMerchantResponseInformation();
            information.setLocation(configLoader.loadRuntimeConfiguration().getLocation().get());
            loginMerchantResponse.setInformation(information);
        }
        loginMerchantResponse.setDevices(deviceListComposer.compose());

        // The original login request is copied into the response message alongside the response
        // itself.
        masterMessage.setLoginMerchantRequest(originalMessage.getLoginMerchantRequest());
        masterMessage.setLoginMerchantResponse(loginMerchantResponse);
        responder.sendMessage(masterMessage);
    }

}
