package io.sydatra.payserver.bridge.model.message;

/**
 * Status of a message.
 */
public enum MessageStatus {

    /**
     * Only two states exist. A status that is not OK is ERROR.
     */
    OK,
    ERROR;
}
