/*
 * Turns payment SDK errors and exceptions into MessageError objects for outgoing messages, and can
 * mark a message as failed. SDK errors get a type made from a fixed prefix plus the error type's
 * name. Any other throwable gets one shared fixed type.
 */
package io.sydatra.payserver.server.processor.util;

import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.MessageStatus;
import io.sydatra.payserver.bridge.model.message.response.MessageError;

public final class MessageErrorUtil {

    private static final String MPOS_ERROR_PREFIX = "POS_";
    /**
     * Used for every throwable that carries no SDK error, so such errors always have the type
     * POS_EXCEPTION.
     */
    private static final String SDK_UNKNOWN_EXCEPTION = MPOS_ERROR_PREFIX + "EXCEPTION";

    private MessageErrorUtil() { }

    /**
     * With a null error the message keeps its status and error unchanged; otherwise the status
     * becomes ERROR and the converted error is attached.
     */
    public static void addNonNullError(MasterMessage message, MposError error) {
        if (error != null) {
            message.setStatus(MessageStatus.ERROR);
            message.setError(convertMposError(error));
        }
    }

    public static MessageError convertMposError(MposError mposError) {
        if (mposError == null) {
            return null;
        }

        MessageError messageError = new MessageError();
        // An error type named X gives the type POS_X; getErrorType() must be non-null because
        // name() is called on it.
        messageError.setType(MPOS_ERROR_PREFIX + mposError.getErrorType().name());
        messageError.setMessage(mposError.getInfo());
        messageError.setDeveloperMessage(mposError.getDeveloperInfo());

        return messageError;
    }

    public static MessageError convertMposException(MposRuntimeException mposRuntimeException) {
        if (mposRuntimeException == null) {
            return null;
        }

        // Returns null when the exception wraps no error, through convertMposError's null check.
        return convertMposError(mposRuntimeException.getError());
    }

    public static MessageError convertExceptionFromSdk(Throwable exception) {
        if (exception == null) {
            return null;
        }

        MessageError messageError = new MessageError();
        messageError.setType(SDK_UNKNOWN_EXCEPTION);
        // No developer message is set, and the message may be null if the throwable has none.
        messageError.setMessage(exception.getMessage());

        return messageError;
    }
}
