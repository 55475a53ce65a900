/*
 * Wraps an MposError in an unchecked exception, building a DefaultMposError from an ErrorType and
 * optional message when no error is passed, and getMessage joins the error's info with its
 * developer info.
 */
package io.mpos.errors;

import io.mpos.shared.errors.DefaultMposError;

public class MposRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 4762667311442899739L;

    private final MposError mError;

    public MposRuntimeException(MposError error) {
        mError = error;
    }

    public MposRuntimeException(ErrorType errorType) {
        mError = new DefaultMposError(errorType);
    }

    public MposRuntimeException(ErrorType errorType, String msg) {
        mError = new DefaultMposError(errorType, msg);
    }

    /**
     * @return the {@link MposError} describing this exception
     */
    public MposError getError() {
        return mError;
    }

    @Override
    public String getMessage() {
        String developerInfo = mError.getDeveloperInfo();
        String info = mError.getInfo();

        // For example, info "Declined" with developer info "code 05" gives "Declined, code 05",
        // while null or empty developer info returns the info alone, even when that info is null.
        if (developerInfo == null || developerInfo.isEmpty()) {
            return info;
        }

        if (info == null) {
            return developerInfo;
        }

        return info + ", " + developerInfo;
    }
}
