/*
 * Plain bean that flattens an error into its SDK ErrorSource and ErrorType, two free-text strings
 * and a flag. No field is checked or required, so any of them may be missing.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;

public class MposErrorData {

    private ErrorSource errorSource;
    private ErrorType errorType;
    private String info;
    private String developerInfo;
    /**
     * Primitive, so it reads false when never set, whereas the other four fields stay null.
     */
    private boolean sdkError;

    public ErrorSource getErrorSource() {
        return errorSource;
    }

    public void setErrorSource(ErrorSource errorSource) {
        this.errorSource = errorSource;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDeveloperInfo() {
        return developerInfo;
    }

    public void setDeveloperInfo(String developerInfo) {
        this.developerInfo = developerInfo;
    }

    public boolean isSdkError() {
        return sdkError;
    }

    public void setSdkError(boolean sdkError) {
        this.sdkError = sdkError;
    }


}
