/*
 * Handles a request to delete the stored configuration, using the session's initialized default
 * SDK provider. The SDK reports completion through a callback that passes an error, which may be
 * null. Each callback sends one response with an empty body and includes the error only when it is
 * present. A missing provider raises an access-denied MessageProcessingException. Any exception
 * thrown while starting the deletion is wrapped in a PosExecutionException.
 */
package io.sydatra.payserver.server.processor;

import io.mpos.errors.MposError;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.GenericEmptyResponse;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.sdk.SdkProvider;
import io.sydatra.payserver.server.service.utils.Constant;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the delete configuration request and executes it using the SDK implementation.
 * Updates and/or responses are send using the {@link Responder} interface.
 */
public class DeleteConfigurationRequestProcessor implements MessageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(DeleteConfigurationRequestProcessor. class);

    /**
     * @return the type of message this processor can handle
     */
    public static MessageType getMessageType() {
        return MessageType.DELETE_CONFIGURATION_REQUEST;
    }

    public DeleteConfigurationRequestProcessor() {
    }

    @Override
    public void processMessage(final Responder responder, SessionData sessionData, final MasterMessage requestMessage, final Map<String, String> resourceParams) throws MessageProcessingException {
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(requestMessage,Constant.ACCESS_DENIED_MESSAGE, Constant.ACCESS_DENIED_DEVELOPER_INFO));

        try {
            // The lambda captures the responder and the request, so the reply can be sent whenever
            // the SDK invokes the callback, which may be after this method has returned.
            sdkProvider.deleteConfiguration(mposError -> respond(responder, requestMessage, mposError));
        } catch (Exception exception) {
            logger.info("Exception thrown while processing request for deleting configuration.", exception);
            throw new PosExecutionException(requestMessage, exception);
        }
    }

    private void respond(Responder responder, MasterMessage requestMessage, MposError deletionError) {
        MasterMessage responseMessage = ResponseMessageCreator.responseFor(requestMessage);
        // Sets the request's tag on the reply explicitly, in addition to whatever responseFor
        // builds.
        responseMessage.setTag(requestMessage.getTag());

        if (deletionError != null) {
            MessageErrorUtil.addNonNullError(responseMessage, deletionError);
        }

        // The empty body is set even when an error was added, so a failed deletion still produces
        // a delete-configuration response.
        responseMessage.setDeleteConfigurationResponse(new GenericEmptyResponse());

        responder.sendMessage(responseMessage);
    }
}
