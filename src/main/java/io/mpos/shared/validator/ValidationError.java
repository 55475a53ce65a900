package io.mpos.shared.validator;

/**
 * An error found by a Validator: a text for the developer and a code that ValidationErrorCode maps to an error.
 */
public class ValidationError {

	private final String errorInfo;
	private final int errorCode;

	private ValidationError(String errorInfo, int errorCode) {
		this.errorInfo = errorInfo;
		this.errorCode = errorCode;
	}

	public static ValidationError create(String errorInfo, int errorCode) {
		return new ValidationError(errorInfo, errorCode);
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ValidationError{errorInfo='" + errorInfo + "', errorCode=" + errorCode + "}";
	}
}
