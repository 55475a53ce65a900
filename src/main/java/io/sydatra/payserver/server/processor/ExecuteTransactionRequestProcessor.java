/*
 * Handles a request to run a payment transaction, choosing one of two paths by whether the message
 * names a resource. With a resource, the transaction runs on the device given by the "deviceId"
 * resource parameter, through the SDK provider initialized for that device. Without one, it runs
 * as an alternative payment method with account parameters, through the session's default
 * provider. Both paths start the SDK transaction from a session identifier if one is given, else
 * from transaction parameters, and register the returned process under the message tag. SDK
 * callbacks reach inner listeners, which send an update on each status change and, on completion,
 * unregister the tag and send the final response.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.netty.util.internal.StringUtil;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.action.ActionType;
import io.sydatra.payserver.bridge.model.message.action.ExecuteTransactionAction;
import io.sydatra.payserver.bridge.model.message.request.ExecuteTransactionRequest;
import io.sydatra.payserver.bridge.model.message.response.GeneralProcessTransactionResponse;
import io.sydatra.payserver.bridge.model.message.update.GeneralProcessTransactionUpdate;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.operation.ProcessService;
import io.sydatra.payserver.server.service.operation.transaction.SdkTransactionProcess;
import io.sydatra.payserver.server.service.operation.transaction.TransactionProcessService;
import io.sydatra.payserver.server.service.resource.Device;
import io.sydatra.payserver.server.service.resource.DeviceDisconnector;
import io.sydatra.payserver.server.service.resource.DeviceRepository;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessTransactionListener;
import io.sydatra.payserver.server.service.setup.config.model.RuntimeConfiguration;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteTransactionRequestProcessor implements MessageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ExecuteTransactionRequestProcessor.class);

    private DeviceRepository deviceRepository;
    private DeviceDisconnector deviceDisconnector;
    /**
     * A provider rather than a plain value, so the runtime configuration is fetched each time a
     * signature is required rather than once at construction.
     */
    private Provider<RuntimeConfiguration> runtimeConfigurationProvider;
    private TransactionProcessService transactionProcessService;
    private ProcessService processService;

    /**
     * Static, so the handled message type can be read without creating an instance.
     */
    public static MessageType getMessageType() {
        return MessageType.EXECUTE_TRANSACTION_REQUEST;
    }

    @Inject
    public ExecuteTransactionRequestProcessor(DeviceRepository deviceRepository,
                                              DeviceDisconnector deviceDisconnector,
                                              Provider<RuntimeConfiguration> runtimeConfigurationProvider,
                                              TransactionProcessService transactionProcessService,
                                              ProcessService processService) {
        this.deviceRepository = deviceRepository;
        this.deviceDisconnector = deviceDisconnector;
        this.runtimeConfigurationProvider = runtimeConfigurationProvider;
        this.transactionProcessService = transactionProcessService;
        this.processService = processService;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // Netty's isNullOrEmpty is true for both null and "", so either one selects the
        // alternative payment method path; any non-empty resource selects the device-bound path.
        boolean isAlternativePaymentMethod = StringUtil.isNullOrEmpty(masterMessage.getResource());
        if (isAlternativePaymentMethod) {
            processAlternativePaymentMethodTransaction(responder, sessionData, masterMessage);
        } else {
            processDefaultTransaction(responder, sessionData, masterMessage, resourceParams);
        }
    }

    private void processDefaultTransaction(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) {
        ExecuteTransactionRequest request = masterMessage.getExecuteTransactionRequest();
        // Both lookups below use this id and fail with a MessageProcessingException naming it when
        // nothing is found; the provider lookup runs first.
        String deviceId = resourceParams.get("deviceId");

        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedForDevice(deviceId)
                .orElseThrow(() -> new MessageProcessingException(masterMessage, "Sdk provider for the specified device could not be found, deviceId=" + deviceId, "Is the device correct and are you logged in?"));

        Device device = deviceRepository.getDevice(deviceId).orElseThrow(() ->
                new MessageProcessingException(masterMessage, "Specified executor could not be found, deviceId=" + deviceId));
        AccessoryParameters accessoryParameters = device.getAccessoryParameters();

        // This runs before the parameter checks below, so other devices are disconnected even when
        // the request is then rejected for lacking both a session identifier and transaction
        // parameters.
        deviceDisconnector.disconnectFromOtherDevices(device);

        // Process parameters are optional; when they are absent, null is passed on to the SDK.
        TransactionProcessParameters transactionProcessParameters = null;
        if (request.getProcessParameters() != null) {
            transactionProcessParameters = request.getProcessParameters().asSdkTransactionProcessParameters();
        }

        // At least one of the two is required. When both are present, the session identifier wins,
        // because it is tested first below.
        if (request.getSessionIdentifier() == null && request.getTransactionParameters() == null) {
            throw new MessageProcessingException(masterMessage, "Please provide session identifier or transaction parameters");
        }

        try {
            // The mode is used only by the transaction-parameters branch; the session-identifier
            // call does not take it.
            TransactionMode transactionMode = request.getMode();
            SdkTransactionProcess transactionProcess;
            if (request.getSessionIdentifier() != null) {
                transactionProcess = sdkProvider.executeTransaction(request.getSessionIdentifier(), accessoryParameters, transactionProcessParameters, new ProcessorListener(masterMessage, responder));
            } else {
                TransactionParameters transactionParameters = request.getTransactionParameters().asSdkTransactionParameters();
                transactionProcess = sdkProvider.executeTransaction(transactionMode, transactionParameters, accessoryParameters, transactionProcessParameters, new ProcessorListener(masterMessage, responder));
            }
            // Registering under the message tag is what lets ProcessorListener find the process
            // when a signature is required, and lets onCompleted unregister it.
            processService.registerProcessWithTag(transactionProcess, masterMessage.getTag());
            // For a kept-alive accessory, this records which provider's accessory module the
            // device connection goes through.
            if (accessoryParameters.isKeepAlive()) {
                device.getDeviceConnection().setConnectedVia(sdkProvider.getSdkAccessoryModuleProvider());
            }
        } catch (Exception exception) {
            handleException(masterMessage, exception);
        }
    }

    /**
     * Uses no device. Account parameters are checked before the default provider is looked up, so
     * a request without them fails even when no provider is initialized.
     */
    private void processAlternativePaymentMethodTransaction(Responder responder, SessionData sessionData, MasterMessage masterMessage) {
        ExecuteTransactionRequest request = masterMessage.getExecuteTransactionRequest();
        if (request.getAccountParameters() == null) {
            throw new MessageProcessingException(masterMessage, "Please provide account parameters");
        }
        AccountParameters accountParameters = request.getAccountParameters().asSdkAccountParameters();

        // One listener instance serves whichever branch runs below. It has no signature handling,
        // unlike ProcessorListener.
        AlternativePaymentMethodGeneralProcessTransactionListener alternativePaymentMethodGeneralProcessTransactionListener =
            new AlternativePaymentMethodGeneralProcessTransactionListener(masterMessage, responder);

        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(masterMessage, "Default sdk provider could not be found", Constant.ACCESS_DENIED_DEVELOPER_INFO));
        // The session identifier takes precedence. Transaction parameters are required only when
        // it is null.
        if (request.getSessionIdentifier() != null) {
            String sessionIdentifier = request.getSessionIdentifier();
            try {
                SdkTransactionProcess transactionProcess = sdkProvider.executeTransaction(sessionIdentifier, accountParameters, alternativePaymentMethodGeneralProcessTransactionListener);
                processService.registerProcessWithTag(transactionProcess, masterMessage.getTag());
            } catch (Exception exception) {
                handleException(masterMessage, exception);
            }
        } else {
            if (request.getTransactionParameters() == null) {
                // Thrown outside the try below, so the caller receives a
                // MessageProcessingException rather than a PosExecutionException.
                throw new MessageProcessingException(masterMessage, "Please provide session identifier or transaction parameters");
            }
            TransactionParameters transactionParameters = request.getTransactionParameters().asSdkTransactionParameters();
            try {
                SdkTransactionProcess transactionProcess = sdkProvider.executeTransaction(transactionParameters, accountParameters, alternativePaymentMethodGeneralProcessTransactionListener);
                processService.registerProcessWithTag(transactionProcess, masterMessage.getTag());
            } catch (Exception exception) {
                handleException(masterMessage, exception);
            }
        }
    }

    /**
     * Base listener. It turns each status change into an update message and completion into the
     * final response, both tied to the original message. The fields are protected so the
     * ProcessorListener subclass reuses them.
     */
    private class AlternativePaymentMethodGeneralProcessTransactionListener implements GeneralProcessTransactionListener {
        protected MasterMessage originalMessage;
        protected Responder responder;

        public AlternativePaymentMethodGeneralProcessTransactionListener(MasterMessage originalMessage, Responder responder) {
            this.originalMessage = originalMessage;
            this.responder = responder;
        }

        @Override
        public void onStatusChanged(Transaction transaction, TransactionProcessDetails transactionProcessDetails, boolean abortable) {
            sendUpdateMessage(transaction, transactionProcessDetails, abortable, originalMessage, responder);
        }

        @Override
        public void onCompleted(Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
            // The tag is unregistered before the response is sent, so by the time the client sees
            // the final response, the tag no longer maps to a process.
            processService.unregisterProcess(originalMessage.getTag());
            sendResponseMessage(transaction, transactionProcessDetails, originalMessage, responder);
        }
    }

    /**
     * Listener for device-bound transactions. It adds the customer-signature callback to the base
     * update and completion handling.
     */
    private class ProcessorListener extends AlternativePaymentMethodGeneralProcessTransactionListener implements ExecuteTransactionListener {
        public ProcessorListener(MasterMessage originalMessage, Responder responder) {
            super(originalMessage, responder);
        }

        @Override
        public void onCustomerSignatureRequired() {
            // With signature actions enabled, the process is marked as waiting and the client is
            // asked for a signature through an action message. Otherwise the signature is
            // submitted on the receipt straight away, with no client round trip.
            if (runtimeConfigurationProvider.get().getEnableSignatureActions()) {
                // The cast is needed because the lookup by tag is not typed as
                // SdkTransactionProcess. An unregistered tag raises IllegalStateException inside
                // the SDK callback.
                SdkTransactionProcess sdkTransactionProcess = (SdkTransactionProcess) processService.findProcessByTag(originalMessage.getTag())
                    .orElseThrow(() -> new IllegalStateException("There is no ongoing transaction with tag " + originalMessage.getTag()));
                sdkTransactionProcess.setCurrentExecuteTransactionProcessWaitingForSignature(true);
                sendSignatureActionMessage();
            } else {
                transactionProcessService.submitSignatureOnReceiptToExecuteTransaction(originalMessage.getTag());
            }

        }

        private void sendSignatureActionMessage() {
            logger.info("Responding with signature action request");
            // The action message is derived from the original message, so the client can relate it
            // to its request.
            MasterMessage message = ResponseMessageCreator.actionFor(originalMessage);
            ExecuteTransactionAction executeTransactionAction = new ExecuteTransactionAction();
            executeTransactionAction.setType(ActionType.SIGNATURE);
            message.setExecuteTransactionAction(executeTransactionAction);
            responder.sendMessage(message);
        }
    }

    private void sendUpdateMessage(Transaction transaction, TransactionProcessDetails transactionProcessDetails, boolean abortable, MasterMessage originalMessage, Responder responder) {
        logger.info("Responding with update");
        // Each status change produces one update. The transaction is converted with false here,
        // whereas the final response converts it with true.
        MasterMessage message = ResponseMessageCreator.updateFor(originalMessage);
        GeneralProcessTransactionUpdate update = new GeneralProcessTransactionUpdate();
        update.setState(transactionProcessDetails.getState());
        update.setStateDetails(transactionProcessDetails.getStateDetails());
        update.setInformation(transactionProcessDetails.getInformation());
        update.setAbortable(abortable);
        update.setTransaction(DataConverterUtil.convertTransaction(transaction, false));
        message.setExecuteTransactionUpdate(update);
        responder.sendMessage(message);
    }

    private void sendResponseMessage(Transaction transaction, TransactionProcessDetails transactionProcessDetails, MasterMessage originalMessage, Responder responder) {
        logger.info("Responding with response " + transactionProcessDetails.getState());
        // The underlying exception is logged only when both the error and its exception are
        // non-null; a completion without an error skips this.
        if (transactionProcessDetails.getError() != null && transactionProcessDetails.getError().getException() != null) {
            logger.info("MposError occurred due to an exception", transactionProcessDetails.getError().getException());
        }
        MasterMessage message = ResponseMessageCreator.responseFor(originalMessage);
        // The error comes from the process details and may be null, as the check above allows.
        MessageErrorUtil.addNonNullError(message, transactionProcessDetails.getError());
        GeneralProcessTransactionResponse response = new GeneralProcessTransactionResponse();
        response.setState(transactionProcessDetails.getState());
        response.setStateDetails(transactionProcessDetails.getStateDetails());
        response.setInformation(transactionProcessDetails.getInformation());
        // The response carries both the raw SDK transaction and its converted form.
        response.setCurrentTransaction(transaction);
        response.setTransaction(DataConverterUtil.convertTransaction(transaction, true));
        message.setExecuteTransactionResponse(response);
        responder.sendMessage(message);
    }

    // handles a synchronous exception thrown from the SDK
    private void handleException(MasterMessage masterMessage, Exception exception) {
        // Always throws, wrapping the SDK exception together with the message, so neither caller
        // continues past this call.
        logger.info("Exception while executing executeTransaction", exception);
        throw new PosExecutionException(masterMessage, exception);
    }
}
