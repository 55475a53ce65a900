package io.sydatra.payserver.server.exception;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.exception.converter.ExceptionConverter;

public class MessageProcessingException extends RuntimeException implements MessageAwareException {

    private MasterMessage originalMessage;
    private String developerInfo;

    /**
     * For general message processing problems that can occur before calling the SDK.
     */
    public MessageProcessingException(MasterMessage originalMessage, String message) {
        // Developer info stays null here, and the converter then sets a null developer message on
        // the error.
        this(originalMessage, message, null);
    }

    /**
     * For general message processing problems that can occur before calling the SDK.
     */
    public MessageProcessingException(MasterMessage originalMessage, String message, String developerInfo) {
        super(message);
        this.originalMessage = originalMessage;
        this.developerInfo = developerInfo;
    }

    @Override
    public MasterMessage convert(ExceptionConverter exceptionConverter) {
        // Passing this selects the MessageProcessingException overload. That overload tags the
        // reply as MESSAGE_PROCESSING and copies the developer info.
        return exceptionConverter.convert(this);
    }

    @Override
    public MasterMessage getOriginalMessage() {
        return originalMessage;
    }

    public String getDeveloperInfo() {
        return developerInfo;
    }
}
