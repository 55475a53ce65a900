/*
 * Drives each incoming message through validation, routing and processing. An invalid message is
 * answered at once with the validator's error reply. A valid one is routed by its type and
 * resource to a MessageProcessor, which receives the responder, the connection's session data and
 * the route's parameters. An unroutable combination is thrown as MessageProcessingException rather
 * than answered here. The caller turns it into a reply, as handleException does.
 */
package io.sydatra.payserver.server.protocol;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.exception.MessageAwareException;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.converter.ExceptionConverter;
import io.sydatra.payserver.server.processor.MessageProcessor;
import io.sydatra.payserver.server.processor.router.MessageProcessorRouter;
import io.sydatra.payserver.server.processor.validation.MessageValidationResult;
import io.sydatra.payserver.server.processor.validation.MessageValidator;
import io.sydatra.payserver.server.router.Routed;
import io.sydatra.payserver.server.session.SessionData;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P3GeneralMessageHandlerImpl implements P3GeneralMessageHandler {

    private final static Logger logger = LoggerFactory.getLogger(P3GeneralMessageHandlerImpl.class);
    private MessageProcessorRouter messageProcessorRouter;
    private MessageValidator messageValidator;
    private ExceptionConverter exceptionConverter;

    @Inject
    public P3GeneralMessageHandlerImpl(MessageProcessorRouter messageProcessorRouter,
                                       MessageValidator messageValidator,
                                       ExceptionConverter exceptionConverter) {
        this.messageProcessorRouter = messageProcessorRouter;
        this.messageValidator = messageValidator;
        this.exceptionConverter = exceptionConverter;
    }

    @Override
    public void handleMessage(Responder responder,
                              SessionData sessionData,
                              MasterMessage message) throws Exception {
        // Validation runs before routing, so an invalid message is answered with its error reply
        // and never reaches a processor.
        MessageValidationResult validationResult = messageValidator.validate(message);
        if (!validationResult.isValid()) {
            responder.sendMessage(validationResult.getErrorMessage());
            return;
        }
        Routed<MessageProcessor> routed = messageProcessorRouter.route(message.getType(), message.getResource());
        // No processor matches this type and resource pair. The exception carries the original
        // message, and its text names both values.
        if (!routed.isMatched()) {
            throw new MessageProcessingException(
                    message,
                    "The combination of message type and resource could not be processed, type=" + message.getType() + ", resource=" +
                            message.getResource());
        }
        MessageProcessor messageProcessor = routed.getTarget();
        logger.info("Processing message with " + messageProcessor.getClass().getName());
        // The processor is responsible for sending any reply through the responder.
        messageProcessor.processMessage(responder, sessionData, message, routed.getParams());
    }

    @Override
    public void handleException(Responder responder, Throwable exception) throws Exception {
        logger.info("Handling thrown exception", exception);
        // The cause is logged again on its own line when one exists.
        if (exception.getCause() != null) {
            logger.info("Caused by", exception.getCause());
        }
        MasterMessage response;
        // Exceptions implementing MessageAwareException choose their own conversion by calling
        // back into the converter. Every other throwable goes to the converter's generic convert.
        if (exception instanceof MessageAwareException) {
            response = ((MessageAwareException) exception).convert(exceptionConverter);
        } else {
            response = exceptionConverter.convert(exception);
        }
        responder.sendMessage(response);
    }
}
