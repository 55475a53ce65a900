/*
 * Holds either loaded content or a PayServerError; each constructor sets one of the two. Both
 * getters wrap their field in Optional, so callers check getError() before reading getContent().
 */
package io.sydatra.payserver.server.service.setup.parser;

import java.util.Optional;

public class Result<T> {
    private T content;
    private PayServerError error;

    public Result() {
    }

    public Result(T content) {
        this.content = content;
    }

    public Result(PayServerError error) {
        this.error = error;
    }

    public Optional<T> getContent() {
        return Optional.ofNullable(content);
    }

    public void setContent(T content) {
        this.content = content;
    }

    public Optional<PayServerError> getError() {
        return Optional.ofNullable(error);
    }

    public void setError(PayServerError error) {
        this.error = error;
    }
}
