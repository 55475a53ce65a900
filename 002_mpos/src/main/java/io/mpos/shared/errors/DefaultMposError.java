/*
 * Builds the SDK's concrete error value, which carries an error type, its source, an optional
 * localized message, optional developer text and at most one exception. Every constructor chains
 * into the type-only one, so each instance first looks up a localized message for the type's key
 * and then adds developer info or an exception. Equality and hashing cover all five fields.
 */
package io.mpos.shared.errors;

import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

/**
 * !!! THIS CLASS IS FINAL !!!
 */
public final class DefaultMposError implements MposError {

    private final ErrorType mErrorType;
    private ErrorSource mErrorSource;
    private String mInfo = null;
    private String mDeveloperInfo = null;
    /**
     * An optional exception containing a complete stack trace that can help us resolve errors.
     */
    private Exception mException;

    public DefaultMposError(final ErrorType errorType) {
        this.mErrorType = errorType;
        mErrorSource = errorType.getErrorSource();
        try {
            // Any failure of the localization lookup, including a missing key, is caught and
            // logged. mInfo then stays null, so creating the error never fails here.
            final String[] localizationError = LocalizationServer.getInstance().getLocalizationError(new LocalizationPromptParameters.Builder(mErrorType.getKey()).build());
            if (localizationError != null && localizationError.length > 0) {
                // Only the first localized string is kept, trimmed of surrounding whitespace. A
                // null or empty result leaves mInfo null.
                mInfo = localizationError[0].trim();
            }
        } catch (Exception e) {
            Log.w("MposError", "No suitable localization found for key: " + mErrorType.getKey());
        }
    }

    public DefaultMposError(final ErrorType errorType, final String developerInfo) {
        this(errorType);
        mDeveloperInfo = developerInfo;
    }

    public DefaultMposError(Exception e)
    {
        // Wraps an arbitrary exception as INTERNAL_INCONSISTENCY, with its localized message as
        // the developer info. A null e throws NullPointerException here, before the exception
        // field is set.
        this(ErrorType.INTERNAL_INCONSISTENCY, e.getLocalizedMessage());
        this.mException = e;
    }

    /**
     * Only one exception allowed to find the exact culprit which produced the error.
     * Only the last added exception is stored. Older exceptions are removed.
     *
     * @param e the exception to store
     * @return {@link DefaultMposError} for pattern usage pattern, e.g. <code>
     * return new DefaultMposError(ErrorType.UNKNOWN).add(Exception)
     * </code>
     */
    public DefaultMposError add(Exception e) {
        // Replaces any exception stored earlier, including one set by the exception constructor.
        // Returning this lets creating the error and attaching the exception chain in one
        // expression.
        this.mException = e;
        return this;
    }

    public ErrorSource getErrorSource() {
        return mErrorSource;
    }

    @Override
    public ErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        // Trims like the constructor's lookup, so info set either way compares and prints the
        // same. Passing null clears the message.
        this.mInfo = info != null ? info.trim() : null;
    }

    @Override
    public String getDeveloperInfo() {
        return mDeveloperInfo;
    }

    @Override
    public Exception getException() {
        return mException;
    }

    public boolean isSdkError() {
        return true;
    }

    @Override
    public String toString() {
        // Produces, for example, TYPE(SOURCE), info='...'. Each optional part is appended only
        // when it is non-null, and the exception contributes only its localized message.
        final StringBuilder sb = new StringBuilder();
        sb.append(mErrorType);
        sb.append("(");
        sb.append(mErrorSource);
        sb.append(")");
        if (mInfo != null) {
            sb.append(", info='").append(mInfo).append('\'');
        }
        if (mDeveloperInfo != null) {
            sb.append(", developerInfo='").append(mDeveloperInfo).append('\'');
        }
        if (mException != null) {
            sb.append(", exception='").append(mException.getLocalizedMessage()).append('\'');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultMposError)) {
            return false;
        }

        final DefaultMposError e = (DefaultMposError) o;

        if (mErrorType != e.mErrorType) {
            return false;
        }
        if (mErrorSource != e.mErrorSource) {
            return false;
        }
        if (mInfo != null ? !mInfo.equals(e.mInfo) : e.mInfo != null) {
            return false;
        }
        if (mDeveloperInfo != null ? !mDeveloperInfo.equals(e.mDeveloperInfo) : e.mDeveloperInfo != null) {
            return false;
        }
        // Throwable does not override equals, so this comparison is by identity. Two errors built
        // from separate but identical exceptions are therefore unequal.
        return mException != null ? mException.equals(e.mException) : e.mException == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the usual 31 multiplier, with null fields
        // counting as 0, so equal errors hash alike.
        int result = mErrorType != null ? mErrorType.hashCode() : 0;
        result = 31 * result + (mErrorSource != null ? mErrorSource.hashCode() : 0);
        result = 31 * result + (mInfo != null ? mInfo.hashCode() : 0);
        result = 31 * result + (mDeveloperInfo != null ? mDeveloperInfo.hashCode() : 0);
        result = 31 * result + (mException != null ? mException.hashCode() : 0);
        return result;
    }
}
