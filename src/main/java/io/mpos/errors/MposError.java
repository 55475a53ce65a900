package io.mpos.errors;

/**
 * An error reported by the SDK: its type, the source that type belongs to, a text for the user and
 * details for developers.
 */
public interface MposError {

    ErrorSource getErrorSource();

    ErrorType getErrorType();

    String getInfo();

    String getDeveloperInfo();

    Exception getException();

    boolean isSdkError();
}
