/*
 * Forwards a signature to a running transaction and acknowledges it. processMessage passes the
 * message's reference tag, the signature type and the signature data to TransactionProcessService,
 * then sends an empty response at once. Any exception, from the submission or from sending the
 * reply, is logged and rethrown as PosExecutionException.
 */
package io.sydatra.payserver.server.processor;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.request.SubmitSignatureRequest;
import io.sydatra.payserver.bridge.model.message.response.GenericEmptyResponse;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.operation.transaction.TransactionProcessService;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitSignatureRequestProcessor implements MessageProcessor {
    private static final Logger logger = LoggerFactory.getLogger(SubmitSignatureRequestProcessor.class);
    /**
     * Injected service that receives the signature for the transaction named by the reference tag.
     */
    private TransactionProcessService transactionProcessService;

    public static MessageType getMessageType() {
        return MessageType.SUBMIT_SIGNATURE_REQUEST;
    }

    @Inject
    public SubmitSignatureRequestProcessor(TransactionProcessService transactionProcessService) {
        this.transactionProcessService = transactionProcessService;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        // Read outside the try block; if the message has no signature request, request is null and
        // the getType call inside the try throws, which ends up as PosExecutionException.
        SubmitSignatureRequest request = masterMessage.getSubmitSignatureRequest();
        try {
            transactionProcessService.submitSignatureToExecuteTransaction(
                    masterMessage.getReferenceTag(),
                    request.getType(),
                    request.getData()
            );

            // The acknowledgment is sent only after the submission returns without throwing, and
            // because it is inside the try, a failure while sending is wrapped as well.
            respond(responder, masterMessage);
        } catch (Exception exception) {
            logger.info("Exception occured while submitSignatureToExecuteTransaction", exception);
            throw new PosExecutionException(masterMessage, exception);
        }
    }

    private void respond(Responder responder, MasterMessage originalMessage) {
        logger.info("Responding with status OK");
        MasterMessage message = ResponseMessageCreator.responseFor(originalMessage);
        // The body is empty; the response message itself is the OK signal.
        message.setSubmitSignatureResponse(new GenericEmptyResponse());

        responder.sendMessage(message);
    }
}
