/*
 * Wraps any exception raised while calling the SDK together with the request message being
 * handled, so that a converter can build an error reply tied to that request.
 */
package io.sydatra.payserver.server.exception;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.server.exception.converter.ExceptionConverter;

/**
 * For all exceptions thrown by the SDK.
 */
public class PosExecutionException extends RuntimeException implements MessageAwareException{

    private MasterMessage originalMessage;

    public PosExecutionException(MasterMessage originalMessage, Exception exception) {
        // Reuses the cause's message as its own, so a null exception argument throws
        // NullPointerException here.
        super(exception.getMessage(), exception);
        this.originalMessage = originalMessage;
    }

    @Override
    public MasterMessage convert(ExceptionConverter exceptionConverter) {
        // Because `this` is statically a PosExecutionException, the converter's matching overload
        // is chosen rather than the Throwable one.
        return exceptionConverter.convert(this);
    }

    @Override
    public MasterMessage getOriginalMessage() {
        return originalMessage;
    }
}
