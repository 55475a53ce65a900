/*
 * Builds error reply messages from exceptions. Each overload starts from a generic message with
 * status ERROR, type UNKNOWN_RESPONSE and the exception's message as its error text. The two
 * overloads tied to a request then copy the tag and resource from the original request and replace
 * the type with that request type's response type. Each overload then fills in the error details.
 */
package io.sydatra.payserver.server.exception.converter;

import io.mpos.errors.MposRuntimeException;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageStatus;
import io.sydatra.payserver.bridge.model.message.MessageType;
import io.sydatra.payserver.bridge.model.message.response.MessageError;
import io.sydatra.payserver.server.exception.MessageAwareException;
import io.sydatra.payserver.server.exception.MessageProcessingException;
import io.sydatra.payserver.server.exception.PosExecutionException;
import io.sydatra.payserver.server.processor.util.MessageErrorUtil;

public class ExceptionToP3MessageConverter implements ExceptionConverter {

    @Override
    public MasterMessage convert(MessageProcessingException messageProcessingException) {
        MasterMessage masterMessage = createGenericMessage(messageProcessingException);
        addFromMessageAwareException(masterMessage, messageProcessingException);
        // The error object was created in createGenericMessage, so getError is non-null here. The
        // developer message stays null when the two-argument constructor was used.
        masterMessage.getError().setType(P3ErrorTypes.MESSAGE_PROCESSING.getType());
        masterMessage.getError().setDeveloperMessage(messageProcessingException.getDeveloperInfo());

        return masterMessage;
    }

    @Override
    public MasterMessage convert(PosExecutionException posExecutionException) {
        MasterMessage masterMessage = createGenericMessage(posExecutionException);
        addFromMessageAwareException(masterMessage, posExecutionException);

        // An MposRuntimeException cause gets its own mapping, and any other cause, null included,
        // goes to convertExceptionFromSdk. In both branches the error built in
        // createGenericMessage is replaced as a whole.
        Throwable cause = posExecutionException.getCause();
        if (cause instanceof MposRuntimeException) {
            masterMessage.setError(MessageErrorUtil.convertMposException((MposRuntimeException) cause));
        } else {
            masterMessage.setError(MessageErrorUtil.convertExceptionFromSdk(cause));
        }

        return masterMessage;
    }

    @Override
    public MasterMessage convert(Throwable exception) {
        // With no original request known, the reply keeps type UNKNOWN_RESPONSE and no tag or
        // resource is set on it.
        MasterMessage masterMessage = createGenericMessage(exception);
        masterMessage.getError().setType(P3ErrorTypes.GENERIC_EXCEPTION.getType());

        return masterMessage;
    }

    private MasterMessage createGenericMessage(Throwable throwable) {
        MasterMessage masterMessage = new MasterMessage();
        masterMessage.setStatus(MessageStatus.ERROR);
        masterMessage.setType(MessageType.UNKNOWN_RESPONSE);

        MessageError messageError = new MessageError();
        masterMessage.setError(messageError);
        messageError.setMessage(throwable.getMessage());

        return masterMessage;
    }

    /**
     * Throws NullPointerException if the exception holds no original message or that message has
     * no type.
     */
    private void addFromMessageAwareException(MasterMessage masterMessage, MessageAwareException messageAwareException) {
        masterMessage.setTag(messageAwareException.getOriginalMessage().getTag());
        masterMessage.setResource(messageAwareException.getOriginalMessage().getResource());
        masterMessage.setType(messageAwareException.getOriginalMessage().getType().getResponseType());
    }
}
