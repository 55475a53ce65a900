/*
 * Triggers configuration synchronization on the session's default initialized SDK provider and
 * replies once the provider reports back. processMessage resolves the provider and starts the sync
 * with a callback. respond builds the reply from the original message, attaches any error and
 * converts the configuration details when present. Exceptions thrown while starting the sync are
 * logged and wrapped in PosExecutionException.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.SynchronizeConfigurationResponse;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.DataConverterUtil;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizeConfigurationRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(SynchronizeConfigurationRequestProcessor.class);
    /**
     * Log text used only for exceptions thrown while starting synchronizeConfiguration.
     */
    private static final String EXCEPTION_WHILE_SYNCHRONIZING_MESSAGE = "Exception while synchronizing provider";

    public static MessageType getMessageType() {
        return MessageType.SYNCHRONIZE_CONFIGURATION_REQUEST;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // With no default provider, the access-denied exception is thrown outside the try and is
        // not rewrapped.
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(masterMessage, Constant.ACCESS_DENIED_MESSAGE, Constant.ACCESS_DENIED_DEVELOPER_INFO));

        try {
            // The reply is sent from the callback, not here, so a successful start sends nothing
            // by itself.
            sdkProvider.synchronizeConfiguration((configurationDetails, error) -> respond(responder, masterMessage, configurationDetails, error));
        } catch (Exception exception) {
            logger.info(EXCEPTION_WHILE_SYNCHRONIZING_MESSAGE, exception);
            throw new PosExecutionException(masterMessage, exception);
        }
    }

    private void respond(Responder responder, MasterMessage originalMessage, ConfigurationDetails configurationDetails, MposError mposError) {
        MasterMessage message = ResponseMessageCreator.responseFor(originalMessage);
        // The error is attached before the body, so a reply can carry both an error and
        // configuration details.
        MessageErrorUtil.addNonNullError(message, mposError);

        SynchronizeConfigurationResponse response = new SynchronizeConfigurationResponse();
        // Null details leave the response body empty apart from any attached error.
        if (configurationDetails != null) {
            response.setConfigurationDetails(DataConverterUtil.convertConfigurationDetails(configurationDetails));
        }

        message.setSynchronizeConfigurationResponse(response);
        responder.sendMessage(message);
    }

}
