/*
 * Base step result holding an outcome status and an error; the error stays null unless a subclass
 * constructor sets it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public class StepResult implements StepResultMarker {

    protected ResultStatus status;
    protected MposError error;


    public MposError getError() {
        return error;
    }


    public ResultStatus getStatus() {
        return status;
    }

}
