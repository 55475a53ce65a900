/*
 * Handles a request to abort a running operation. The request's reference tag is passed to the
 * cancel service, and the abort status that comes back is sent to the client in a response built
 * from the request. The service arrives through constructor injection, and the class keeps no
 * other state, so one instance can serve any session.
 */
package io.sydatra.payserver.server.processor;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.AbortOperationResponse;
import io.sydatra.payserver.bridge.model.server.AbortStatus;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.processor.util.ResponseMessageCreator;
import io.sydatra.payserver.server.protocol.Responder;
import io.sydatra.payserver.server.service.operation.ProcessCancelerService;
import io.sydatra.payserver.server.session.SessionData;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For processing abort message only.
 */
public class AbortOperationRequestProcessor implements MessageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AbortOperationRequestProcessor.class);

    private ProcessCancelerService processCancelerService;

    /**
     * @return the type of message this processor can handle
     */
    public static MessageType getMessageType() {
        return MessageType.ABORT_OPERATION_REQUEST;
    }

    @Inject
    public AbortOperationRequestProcessor(ProcessCancelerService processCancelerService) {
        this.processCancelerService = processCancelerService;
    }

    @Override
    public void processMessage(Responder responder, SessionData sessionData, MasterMessage masterMessage, Map<String, String> resourceParams) throws MessageProcessingException {
        String referenceTag = masterMessage.getReferenceTag();
        // The reference tag names the operation to stop. It is passed on without any check, so
        // handling a missing tag is left to the service.
        AbortStatus abortStatus = processCancelerService.abortOperation(referenceTag);

        // A reply is sent whatever status comes back, and the outcome is carried only in the abort
        // status field. The log line always says OK.
        respondOk(responder, abortStatus, masterMessage);
    }

    private void respondOk(Responder responder, AbortStatus abortStatus, MasterMessage originalMessage) {
        logger.info("Responding to abort with status OK");

        MasterMessage masterMessage = ResponseMessageCreator.responseFor(originalMessage);

        AbortOperationResponse abortOperationResponse = new AbortOperationResponse();
        abortOperationResponse.setAbortStatus(abortStatus);

        masterMessage.setAbortOperationResponse(abortOperationResponse);

        responder.sendMessage(masterMessage);
    }
}
