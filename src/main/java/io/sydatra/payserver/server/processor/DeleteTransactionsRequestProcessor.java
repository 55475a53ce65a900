/*
 * Handles a request to delete the transactions stored by the SDK, using the session's initialized
 * default provider. The SDK calls back with an error that may be null. Each callback sends one
 * response with an empty body and adds the error only when one is present. Without an initialized
 * provider, an access-denied MessageProcessingException is raised. An exception thrown while
 * starting the deletion is wrapped in a PosExecutionException tied to the request.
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
 * Takes the delete stored transactions request and executes it using the SDK implementation.
 * Updates and/or responses are send using the {@link Responder} interface.
 */
public class DeleteTransactionsRequestProcessor implements MessageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(DeleteTransactionsRequestProcessor.class);

    /**
     * @return the type of message this processor can handle
     */
    public static MessageType getMessageType() {
        return MessageType.DELETE_TRANSACTIONS_REQUEST;
    }

    public DeleteTransactionsRequestProcessor() {
    }

    @Override
    public void processMessage(final Responder responder, SessionData sessionData, final MasterMessage requestMessage, final Map<String, String> resourceParams) throws MessageProcessingException {
        SdkProvider sdkProvider = sessionData.getSdkProviderRepository().getInitializedDefault()
                .orElseThrow(() -> new MessageProcessingException(requestMessage, Constant.ACCESS_DENIED_MESSAGE, Constant.ACCESS_DENIED_DEVELOPER_INFO));

        try {
            // The reply is sent from the callback, which may run after this method returns. If it
            // runs later, exceptions raised inside the callback are not covered by this try block.
            sdkProvider.deleteStoredTransactions(mposError -> respond(responder, requestMessage, mposError));
        } catch (Exception exception) {
            logger.info("Exception thrown while processing request for deleting stored transactions.", exception);
            throw new PosExecutionException(requestMessage, exception);
        }
    }

    private void respond(Responder responder, MasterMessage requestMessage, MposError mposError) {
        MasterMessage responseMessage = ResponseMessageCreator.responseFor(requestMessage);
        // The reply gets the request's tag set explicitly, on top of what responseFor builds.
        responseMessage.setTag(requestMessage.getTag());

        if (mposError != null) {
            MessageErrorUtil.addNonNullError(responseMessage, mposError);
        }

        // A failed deletion still gets the empty delete-transactions body alongside its error.
        responseMessage.setDeleteTransactionsResponse(new GenericEmptyResponse());

        responder.sendMessage(responseMessage);
    }
}
