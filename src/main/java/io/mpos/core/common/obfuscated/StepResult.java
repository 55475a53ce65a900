/*
 * Base step result: a status plus an error, which subclass constructors set directly.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public class StepResult implements ResultMarker {
    protected ResultStatus status;
    protected MposError error;

    public MposError getError() {
        return this.error;
    }

    public ResultStatus getStatus() {
        return this.status;
    }
}
