/*
 * Carries the outcome of message validation: a valid flag and, when invalid, a reply ready to
 * send; the one-argument constructor leaves the error message null.
 */
package io.sydatra.payserver.server.processor.validation;

import io.sydatra.payserver.bridge.model.message.MasterMessage;

public class MessageValidationResult {

    private boolean valid;
    private MasterMessage errorMessage;

    public MessageValidationResult(boolean valid) {
        this.valid = valid;
    }

    public MessageValidationResult(boolean valid, MasterMessage errorResponse) {
        this.valid = valid;
        this.errorMessage = errorResponse;
    }

    public boolean isValid() {
        return valid;
    }

    public MasterMessage getErrorMessage() {
        return errorMessage;
    }

}
