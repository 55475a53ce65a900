package io.sydatra.payserver.bridge.model.message.response;

/**
 * Error information of a message with status ERROR: a type (for example "POS_..." for SDK errors or
 * one of the P3ErrorTypes), a message and an optional developer message.
 */
public class MessageError {

    private String type;
    private String message;
    private String developerMessage;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }

    public void setDeveloperMessage(String developerMessage) {
        this.developerMessage = developerMessage;
    }

    @Override
    public String toString() {
        return "MessageError{" +
                "type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", developerMessage='" + developerMessage + '\'' +
                '}';
    }
}
