package io.mpos.shared.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a validation run: successful until a validator fails, with the errors in the order they were added.
 */
public class ValidationResult {

	private boolean success = true;
	private final List<ValidationError> errors = new ArrayList<ValidationError>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void addError(ValidationError error) {
		errors.add(error);
	}

	public List<ValidationError> getErrors() {
		return errors;
	}

	/**
	 * The error texts of all errors, joined by "; ".
	 */
	public String getErrorInfoConcat() {
		StringBuilder builder = new StringBuilder();
		for (ValidationError error : errors) {
			if (builder.length() > 0) {
				builder.append("; ");
			}
			builder.append(error.getErrorInfo());
		}
		return builder.toString();
	}
}
