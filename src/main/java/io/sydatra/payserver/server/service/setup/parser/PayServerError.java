package io.sydatra.payserver.server.service.setup.parser;

import java.util.Optional;

/**
 * An error found while reading or validating the configuration file: a reason for the log and the
 * start failure, an optional code (such as a ConfigFileError) and an optional cause.
 */
public class PayServerError<T> {

    private String reason;
    private T code;
    private Exception exception;

    public PayServerError(String reason, T code) {
        this.reason = reason;
        this.code = code;
    }

    public PayServerError(Exception exception) {
        this.exception = exception;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Optional<Exception> getException() {
        return Optional.ofNullable(exception);
    }
}
